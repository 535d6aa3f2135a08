/*
 * Wraps the platform layer for push setup: it reports whether Google services were found, builds
 * Firebase options from the stored config values, and turns the platform's token callback into a
 * token-or-error pair. Each method delegates straight to the injected platform, and the class
 * keeps no other state.
 */
package com.eltenix.push.internal.services

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.push.internal.logic.FirebaseData
import com.eltenix.push.internal.platform.GoogleData
import com.eltenix.push.internal.platform.GoogleFirebaseToken
import com.eltenix.push.internal.platform.Platform
import com.google.firebase.FirebaseOptions

internal class PushService(private val platform: Platform) {

    fun checkGoogleServices(): Boolean {
        return when(val searchResult = platform.searchGoogleServices()) {
            is GoogleData.GoogleServicesIsFound -> true
            is GoogleData.GoogleServicesNotFound -> {
                // Logs the platform's own message and exception first, then a fixed notice, and
                // only then reports false.
                EventsRouter.sendLog(DTDLogLevel.Debug, searchResult.message, searchResult.exception)
                EventsRouter.sendLog(DTDLogLevel.Debug, "Play services not exist.", null)
                false
            }
        }
    }

    fun loadFirebaseOptions(firebaseData: FirebaseData): FirebaseOptions {
        return with(firebaseData) {
            platform.loadFirebaseOptions(
                senderId,
                projectId,
                mobilesdkIdApp,
                currentKey
            )
        }
    }

    /**
     * Exactly one side of the pair is non-null per callback: the token on success, the failure
     * message otherwise.
     */
    fun obtainFireBaseToken(result: (Pair<String?, String?>) -> Unit) {
        platform.loadFirebaseToken { fireBaseToken ->
            when(fireBaseToken) {
                is GoogleFirebaseToken.Success -> result(Pair(fireBaseToken.token, null))
                is GoogleFirebaseToken.Failed -> result(Pair(null, fireBaseToken.message))
            }
        }
    }
}
