package com.vk.auth.oauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * A sign-in service's client: it starts the service's flow from the host activity and reads the result that
 * comes back to it.
 */
interface OAuthProvider {
    fun startOAuthActivity(activity: Activity, bundle: Bundle?)

    /** False when the result is not this provider's. */
    fun handleOAuthActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, onResult: (OAuthResult) -> Unit): Boolean
}
