package ru.evtatia.sdk.auth

/** The origin as the sign-in server names it. */
fun toApiOrigin(origin: Config.Origin): String = origin.name.lowercase()

/** The process name the server keeps for a sign-in that came from this origin. */
fun Config.Origin.toProcess(): String = toApiOrigin(this)
