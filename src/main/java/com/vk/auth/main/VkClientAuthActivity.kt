package com.vk.auth.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.vk.auth.ui.password.askpassword.AskPasswordActivity

/**
 * The activity that hosts the sign-in screens.
 */
open class VkClientAuthActivity : FragmentActivity() {

    /**
     * The activity that the sign-in services redirect back to.
     */
    class OauthActivity : com.vk.auth.oauth.OAuthHostActivity()

    // The host of a screen of its own (ask-password): it reads its intent, takes its theme, and
    // its first route shows the screen through the host's router.
    private var authSucceeded = false
    private var leftByBack = false

    private val authCallback = object : AuthCallback {
        override fun onAuth(authResult: com.vk.auth.api.models.AuthResult) {
            authSucceeded = true
        }
    }

    /** The screens that this host shows, opened by its own router. */
    class AuthConfig(private val signUpRouter: SignUpRouter) {
        fun getSignUpRouter(): SignUpRouter = signUpRouter
    }

    open fun readIntentData(intent: Intent?) = Unit

    open fun getThemeRes(): Int = com.vk.auth.client.R.style.VkAskPasswordActivity_Theme

    open fun onPreCreate(savedInstanceState: Bundle?) {
        setTheme(getThemeRes())
    }

    fun getAuthConfig(): AuthConfig = AuthConfig(VkClientAuthRouter(this))

    /** Whether the user signed in while this host was open, or its screen ended with a result rather than by the way back. */
    fun isAuthSucceeded(): Boolean = authSucceeded || !leftByBack

    /** The way back: the host closes without a result. */
    fun leave() {
        leftByBack = true
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        readIntentData(intent)
        onPreCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        AuthLib.addListener(authCallback)
        if (savedInstanceState == null) (this as? AskPasswordActivity)?.routeToAskPassword()
    }

    override fun onDestroy() {
        AuthLib.removeListener(authCallback)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        (this as? AskPasswordActivity)?.routeBack() ?: @Suppress("DEPRECATION") super.onBackPressed()
    }
}
