// Stand-in for the VK API client library's base OAuth activity (com.vk.api.sdk, not served): started with an auth
// address, it opens it (c); the redirect that comes back to it (a new intent with the redirect's data) becomes the
// result intent (b), and the activity finishes with it. Started without an auth request, it finishes at once.
package com.vk.api.sdk.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

abstract class BaseOAuthActivity : Activity() {

    /** The result intent for the redirect [redirectUri] (null: none came). */
    abstract fun b(redirectUri: Uri?): Intent?

    /** Opens the auth address; false if it could not be opened. */
    abstract fun c(oauthUri: Uri): Boolean

    /** The host's feature flag; this stand-in reads none of it. */
    abstract fun d(): Boolean

    /** Whether [intent] asks to start the auth. */
    abstract fun e(intent: Intent?): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val uri = intent?.data
        if (!e(intent) || uri == null) {
            finish()
        } else if (!c(uri)) {
            setResult(RESULT_CANCELED, b(null))
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setResult(RESULT_OK, b(intent.data))
        finish()
    }
}
