package ru.evtatia.sdk.auth

/** The origin as the sign-in server names it. */
fun toApiOrigin(origin: Config.Origin): String = origin.name.lowercase()
