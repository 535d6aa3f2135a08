package com.vk.auth.passkey

import androidx.annotation.StringRes
import com.vk.auth.base.AuthView
import com.vk.auth.common.R
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/** What the passkey check screen asks of its presenter. */
interface PasskeyCheckPresenterContract {
    fun attachView(view: PasskeyCheckView)

    /** The screen is shown: the check starts. */
    fun onViewReady()

    fun onRetryClick()

    fun onAlternativeClick()

    fun onMethodSelected(type: VerificationMethodTypes)

    fun onMethodSelectionDismissed()

    fun onDetach()
}

/** The passkey check screen as its presenter sees it. */
interface PasskeyCheckView : AuthView {
    fun showMethodSelector()

    fun setProgressVisible(visible: Boolean)

    fun showState(state: PasskeyCheckState)

    override fun showProgress(show: Boolean) = setProgressVisible(show)
}

/** What the screen shows: the check under way, or a failed check with a retry and the way offered instead. */
sealed class PasskeyCheckState(@StringRes val titleRes: Int, @StringRes val subtitleRes: Int) {
    object Checking : PasskeyCheckState(R.string.vk_auth_passkey_check_title, R.string.vk_auth_passkey_check_subtitle)

    class FailedState(@StringRes val alternativeTextRes: Int) :
        PasskeyCheckState(R.string.vk_auth_passkey_failed_title, R.string.vk_auth_passkey_failed_subtitle) {
        @StringRes
        val retryTextRes: Int = R.string.vk_auth_passkey_retry
    }
}
