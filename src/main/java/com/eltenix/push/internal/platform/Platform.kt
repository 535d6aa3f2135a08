/*
 * Turns the Google Play services check and the Firebase token request into GoogleData and
 * GoogleFirebaseToken results, and builds FirebaseOptions from the four project settings.
 */
package com.eltenix.push.internal.platform

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging

/** Google Play services and Firebase, as the push service sees them on this device. */
internal class Platform(private val context: Context) {

    /**
     * Any code other than SUCCESS becomes NotFound with the library's text for that code. A thrown
     * exception is kept on the result instead.
     */
    fun searchGoogleServices(): GoogleData {
        return try {
            val availability = GoogleApiAvailability.getInstance()
            val code = availability.isGooglePlayServicesAvailable(context)
            if (code == ConnectionResult.SUCCESS) GoogleData.GoogleServicesIsFound
            else GoogleData.GoogleServicesNotFound("Google Play services: " + availability.getErrorString(code), null)
        } catch (e: Exception) {
            GoogleData.GoogleServicesNotFound("Google Play services check failed.", e)
        }
    }

    fun loadFirebaseOptions(senderId: String, projectId: String, appId: String, apiKey: String): FirebaseOptions =
        FirebaseOptions.Builder()
            .setGcmSenderId(senderId)
            .setProjectId(projectId)
            .setApplicationId(appId)
            .setApiKey(apiKey)
            .build()

    fun loadFirebaseToken(callback: (GoogleFirebaseToken) -> Unit) {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                val token = if (task.isSuccessful) task.result else null
                callback(
                    if (token != null) GoogleFirebaseToken.Success(token)
                    else GoogleFirebaseToken.Failed(task.exception?.message ?: "No Firebase token.")
                )
            }
        } catch (e: IllegalStateException) {
            // FirebaseMessaging.getInstance throws IllegalStateException when no default
            // FirebaseApp is set up. In that case the callback runs at once on the calling thread
            // instead of from the listener.
            callback(GoogleFirebaseToken.Failed(e.message ?: e.toString()))
        }
    }
}
