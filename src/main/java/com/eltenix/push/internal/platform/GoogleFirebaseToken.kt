package com.eltenix.push.internal.platform

/** Result of a Firebase messaging token request. */
internal sealed class GoogleFirebaseToken {
    class Success(val token: String) : GoogleFirebaseToken()

    class Failed(val message: String) : GoogleFirebaseToken()
}
