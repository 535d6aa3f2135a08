/*
 * Shows the password prompt for the VkAskPasswordData passed in through the intent, and sends the
 * user to the enter-password screen, a browser screen or the shared auth activity. readIntentData
 * must run before any routing method, because they all read the lateinit field. Closing is delayed
 * by 150 ms. Leaving without a successful auth then notifies callbacks of a cancel.
 */
package com.vk.auth.ui.password.askpassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.RegistrationTrackingElement
import com.vk.auth.VkExtendTokenData
import com.vk.auth.client.R
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.VkClientAuthActivity
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.VkClientAuthRouter
import com.vk.auth.restore.RestoreNavValue
import com.vk.auth.vkui.VkAuthBrowserFragment
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.ui.VkBrowserActivity

class VkAskPasswordActivity : VkClientAuthActivity(), AskPasswordActivity {

    private lateinit var askPasswordData: VkAskPasswordData

    override fun readIntentData(intent: Intent?) {
        super.readIntentData(intent)
        // The !! throws if the intent or the extra is missing. The key must match the one written
        // in start().
        askPasswordData = intent?.getParcelableExtra("extra_extend_token_password_data")!!
    }

    override fun getThemeRes(): Int {
        return when {
            // A dark theme switches to the code-viewer style instead of this activity's own theme.
            SuperappBridges.getThemeBridge().isDarkTheme() -> R.style.VkCodeViewer_Theme
            else -> R.style.VkAskPasswordActivity_Theme
        }
    }

    override fun onPreCreate(savedInstanceState: Bundle?) {
        // Set before super so the screen opens with no animation; completeFinish does the same on
        // exit.
        overridePendingTransition(0, 0)
        super.onPreCreate(savedInstanceState)
    }

    override fun routeToAskPassword() {
        // Assumes the configured sign-up router is a VkClientAuthRouter; any other router throws
        // ClassCastException.
        getAuthConfig().getSignUpRouter().let { controller ->
            (controller as VkClientAuthRouter).openEnterPassword(askPasswordData)
        }
    }

    override fun onNoAction() = Unit

    override fun routeBack() {
        getAuthConfig().getSignUpRouter().let { controller ->
            (controller as VkClientAuthRouter).goBack()
        }
    }

    override fun finish() {
        // The real finish runs FINISH_TIMEOUT (150 ms) later on the calling thread's looper.
        Handler().postDelayed({ completeFinish() }, FINISH_TIMEOUT)
    }

    private fun completeFinish() {
        super.finish()

        // Leaving without a successful result counts as a cancelled password entry
        if (!isAuthSucceeded()) {
            VkClientAuthLib.notifyCallbacks { it.onCancelEnterPassword() }
        }

        overridePendingTransition(0, 0)
    }

    override fun openAuthBrowser() {
        // Only partial-token data supplies a link; every other subtype passes a null oauth2link.
        val extendToken = askPasswordData as? VkExtendPartialTokenData
        val oauth2link = extendToken?.partialToken
        // For example, VkAskPasswordEmailLoginData opens REG_EDU_SCREEN with no link, while
        // unmatched subtypes pass a null screen.
        val targetScreen = when (askPasswordData) {
            is VkAskPasswordEmailLoginData -> RestoreNavValue.REG_EDU_SCREEN
            is VkExtendPartialTokenData -> RestoreNavValue.AUTH_SERVICE_EXTENDED_ACCESS_TOKEN_SCREEN
            is VkExtendSilentTokenData -> RestoreNavValue.AUTH_SERVICE_EXTENDED_SILENT_TOKEN_SCREEN
            else -> null
        }

        VkBrowserActivity.startWithFragment(this, VkAuthBrowserFragment::class.java, VkAuthBrowserFragment.createArgs(oauth2link, null, null, targetScreen))
    }

    override fun openLoginByPassword() {
        startActivity(Intent(this, AuthLibBridge.authActivityClass).apply {
            // Both entry points start the same auth activity and differ only in the
            // VkExtendTokenData mode.
            DefaultAuthActivity.putExtendTokenData(this, VkExtendTokenData.EnterByLoginPassword)
        })
    }

    override fun openSignUp() {
        startActivity(Intent(this, AuthLibBridge.authActivityClass).apply {
            DefaultAuthActivity.putExtendTokenData(this, VkExtendTokenData.SignUp)
        })
    }

    companion object {

        private const val FINISH_TIMEOUT = 150L

        fun start(
            context: Context,
            askPasswordData: VkAskPasswordData,
            externalActivities: List<RegistrationTrackingElement>? = null
        ) {
            context.startActivity(
                Intent(context, VkAskPasswordActivity::class.java).apply {
                    // NEW_TASK lets start() be called from a non-activity Context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("extra_extend_token_password_data", askPasswordData)
                    // Tracking elements are attached only when a list is given.
                    externalActivities?.let { DefaultAuthActivity.putTrackingElements(this, it) }
                }
            )
        }
    }
}
