package ru.evtatia.sdk.auth.utils

/** What a resend countdown does on each tick (with the millis left) and when it runs out. */
class CountDownCallbacks(
    @JvmField val onTick: (Long) -> Unit,
    @JvmField val onFinish: () -> Unit,
)
