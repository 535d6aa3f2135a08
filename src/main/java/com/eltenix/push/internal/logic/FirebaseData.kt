package com.eltenix.push.internal.logic

/** The Firebase project settings of the app: sender id, project id, app id and API key. */
internal data class FirebaseData(
    val senderId: String,
    val projectId: String,
    val mobilesdkIdApp: String,
    val currentKey: String
)
