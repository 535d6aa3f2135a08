package com.vk.auth.main

import androidx.fragment.app.FragmentActivity
import com.vk.auth.AuthHelper
import com.vk.auth.api.models.AuthResult
import com.vk.auth.ui.password.askpassword.AskPasswordResultBus
import com.vk.auth.ui.password.askpassword.AuthResultState
import com.vk.auth.ui.password.askpassword.RationaleDialogArgs
import com.vk.auth.ui.password.askpassword.VkAskPasswordActivity
import com.vk.auth.ui.password.askpassword.VkExtendSilentTokenData
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.states.VkAuthState
import io.reactivex.rxjava3.core.Observable

/**
 * Extends the partial token of a silent sign-in with the user's password: the ask-password screen
 * takes it, and [onExtended] gets the sign-in that goes on with the extended silent token (or the
 * sign-in that the screen made itself). A user who leaves the screen ends nothing more here; AuthLib's
 * listeners hear onCancelEnterPassword.
 */
object VkExtendTokenManager {
    fun extendToken(activity: FragmentActivity, silentAuthInfo: SilentAuthInfo, onExtended: (Observable<AuthResult>) -> Unit) {
        AskPasswordResultBus.results().take(1).subscribe { state ->
            when (state) {
                is RationaleDialogArgs -> onExtended(
                    AuthHelper.silentAuth(activity, VkAuthState.create(), silentAuthInfo.copy(token = state.extendedSilentToken), VkAuthMetaInfo())
                )
                is AuthResultState -> onExtended(Observable.just(AuthResult(state.accessToken, state.secret.orEmpty(), state.userId)))
            }
        }
        VkAskPasswordActivity.start(activity, VkExtendSilentTokenData(silentAuthInfo.token, silentAuthInfo.uuid, emptyList()))
    }
}
