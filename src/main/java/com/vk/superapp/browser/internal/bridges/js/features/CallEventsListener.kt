package com.vk.superapp.browser.internal.bridges.js.features

/** What the host's call tells the page: joined, failed to join, left, or finished. */
class CallEventsListener(
    val onJoined: () -> Unit,
    val onError: () -> Unit,
    val onLeft: () -> Unit,
    val onFinished: () -> Unit
)
