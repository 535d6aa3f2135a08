package com.vk.auth.oauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthLib
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.oauth.vk.VkExternalOAuthProvider
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Hosts a sign-in service's flow (VkClientAuthLib.startOAuth): its provider starts the flow, and the answer comes
 * back here. A silent token is exchanged for the client's token and the listeners hear onAuth; an error is shown,
 * and an error or a cancelled flow ends in onCancel.
 */
open class OAuthHostActivity : Activity() {
    private var provider: OAuthProvider? = null
    private var exchange: Disposable? = null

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
            is OAuthResult.SilentAuth -> exchange = Single
                .fromCallable { VkClientAuthLib.silentTokenExchanger.exchangeSilentToken(result.silentAuthInfo, null, SilentAuthSource.BY_OAUTH) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ answer ->
                    when (answer) {
                        is SilentTokenExchanger.Result.Success -> {
                            AuthLib.handleAuthResult(AuthResult(answer.accessToken, "", UserId(answer.userId)))
                            finish()
                        }
                        is SilentTokenExchanger.Result.Error -> showError(answer.message ?: answer.error.toString())
                    }
                }, { showError(it.toString()) })
            is OAuthResult.Error -> showError(result.message)
            is OAuthResult.ExternalAuthData -> finishCancelled()
        }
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
        exchange?.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SERVICE = "oauth_service"
        const val EXTRA_ARGS = "oauth_args"
    }
}
