package com.vk.auth.oauth

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthLib
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.oauth.vk.VkExternalOAuthProvider
import com.vk.auth.ui.fastlogin.VkSilentAuthHandler
import com.vk.superapp.core.errors.CommonError
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.IOException

/**
 * Hosts a sign-in service's flow (VkClientAuthLib.startOAuth): its provider starts the flow, and the answer comes
 * back here. A silent token signs its user in through VkSilentAuthHandler (the client exchanges it; a partial one
 * asks for the password first) and the listeners hear onAuth; an error is shown, and an error or a cancelled flow
 * ends in onCancel.
 */
open class OAuthHostActivity : FragmentActivity() {
    private var provider: OAuthProvider? = null
    private val signIn = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val service = intent.getStringExtra(EXTRA_SERVICE)?.let(VkOAuthService::valueOf)
        provider = if (service == VkOAuthService.VK) VkExternalOAuthProvider(this) else null
        if (provider == null) {
            finishCancelled()
        } else if (savedInstanceState == null) {
            provider?.startOAuthActivity(this, intent.getBundleExtra(EXTRA_ARGS))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val handled = provider?.handleOAuthActivityResult(requestCode, resultCode, data, ::onResult) ?: false
        if (!handled) finishCancelled()
    }

    private fun onResult(result: OAuthResult) {
        when (result) {
            is OAuthResult.SilentAuth -> VkSilentAuthHandler.startAuth(
                VkSilentAuthHandler(this, SignInCallback()), result.silentAuthInfo, VkAuthMetaInfo(SilentAuthSource.BY_OAUTH), signIn
            )
            is OAuthResult.Error -> showError(result.message)
            is OAuthResult.ExternalAuthData -> finishCancelled()
        }
    }

    /** The signed-in user ends the flow; an error is shown and cancels it. */
    private inner class SignInCallback : VkSilentAuthHandler.VkSilentAuthHandlerCallback() {
        override fun onAuthSuccess(authResult: AuthResult) = finish()
        override fun onAuthError(error: Throwable, message: String, commonError: CommonError) = showError(message)
        override fun onApiError(message: String, commonError: CommonError, code: Int) = showError(message)
        override fun onNetworkError(error: IOException, message: String, commonError: CommonError) = showError(message)
        override fun onComplete() = Unit
    }

    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finishCancelled()
    }

    private fun finishCancelled() {
        AuthLib.notifyCallbacks { it.onCancel() }
        finish()
    }

    override fun onDestroy() {
        signIn.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SERVICE = "oauth_service"
        const val EXTRA_ARGS = "oauth_args"
    }
}
