/*
 * Runs a passkey check and routes its outcome. Opening the screen and tapping retry both run
 * startCheck, which takes the server's request, has the device answer it and sends that answer
 * back. Success records the login and signs in, and a refusal or error shows the failed state. The
 * failed state's text and the alternative tap both follow checkInfo.alternativeAuth.
 */
package com.vk.auth.passkey

import androidx.fragment.app.FragmentActivity
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.common.R
import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.passkey.standin.PasskeyCredentials
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.bridges.superappApi
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The passkey check of [checkInfo]: the server's request goes to the device's passkey over [activity], and its
 * answer signs in. A failed check offers a retry and the way that [checkInfo] names instead.
 */
class PasskeyCheckPresenter(
    private val checkInfo: PasskeyCheckInfo,
    private val activity: FragmentActivity
) : BaseAuthPresenter<PasskeyCheckView>(), PasskeyCheckPresenterContract {

    /**
     * The screen's open is counted before the first attempt, and the check starts without any tap
     * from the user.
     */
    override fun onViewReady() {
        RegistrationFunnel.trackPasskeyScreenOpen()
        startCheck()
    }

    override fun onRetryClick() {
        RegistrationFunnel.trackStartPasskeyAgainTap()
        startCheck()
    }

    /**
     * Each alternative has one route; for METHOD_SELECTOR with no attached view the elvis makes
     * the tap do nothing.
     */
    override fun onAlternativeClick() = when (checkInfo.alternativeAuth) {
        PasskeyAlternative.PASSWORD, PasskeyAlternative.PASSWORD_ONLY -> openPassword()
        PasskeyAlternative.PHONE -> openCode(VerificationMethodTypes.SMS)
        PasskeyAlternative.RESTORE -> authRouter.openRestore(RestoreReason.PasskeyIsUnavailable(checkInfo.login))
        PasskeyAlternative.METHOD_SELECTOR -> view?.showMethodSelector() ?: Unit
    }

    /**
     * Choosing a passkey in the selector runs the check again; every type other than password and
     * passkey opens a code screen of that type.
     */
    override fun onMethodSelected(type: VerificationMethodTypes) = when (type) {
        VerificationMethodTypes.PASSWORD -> openPassword()
        VerificationMethodTypes.PASSKEY -> startCheck()
        else -> openCode(type)
    }

    /** The list closed with no choice: the failed check stays on screen. */
    override fun onMethodSelectionDismissed() = Unit

    /**
     * The view is detached first, then the presenter is destroyed, which disposes a running check.
     */
    override fun onDetach() {
        detachView()
        onDestroy()
    }

    private fun startCheck() {
        // Below Android 9 no request is sent, and the failed state shows at once.
        if (!PasskeyNativeAvailabilityResolver.isAvailable()) {
            showFailed()
            return
        }
        view?.showState(PasskeyCheckState.Checking)
        // The chain is subscribed on the io scheduler and its answer is handled on the main
        // thread; it is disposed with the presenter.
        superappApi.auth.passkeyBegin(checkInfo.sid)
            .map { request -> PasskeyCredentials.getCredential(activity, request) }
            .flatMap { passkeyData -> superappApi.auth.passkeyAuth(checkInfo.sid, passkeyData) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.setProgressVisible(true) }
            .doFinally { view?.setProgressVisible(false) }
            .subscribe({ answer ->
                if (answer.isSuccess) {
                    // The login is added to the login state before the result is passed to the
                    // observer.
                    loginState.addLogin(checkInfo.login)
                    PresenterAuthObserver().onResult(answer.toAuthResult())
                } else {
                    showFailed()
                }
            }, { showFailed() })
            .disposeOnDestroy()
    }

    private fun showFailed() {
        // For example, PHONE gives a failed state whose alternative reads the phone text, while
        // PASSWORD and PASSWORD_ONLY share the password text.
        val alternativeText = when (checkInfo.alternativeAuth) {
            PasskeyAlternative.PASSWORD, PasskeyAlternative.PASSWORD_ONLY -> R.string.vk_auth_passkey_alternative_password
            PasskeyAlternative.PHONE -> R.string.vk_auth_passkey_alternative_phone
            PasskeyAlternative.RESTORE -> R.string.vk_auth_passkey_unavailable_restore
            PasskeyAlternative.METHOD_SELECTOR -> R.string.vk_auth_passkey_alternative_other
        }
        view?.showState(PasskeyCheckState.FailedState(alternativeText))
    }

    private fun openPassword() =
        authRouter.openFullscreenPassword(FullscreenPasswordData(checkInfo.login, checkInfo.isPhoneLogin, checkInfo.sid, false))

    /**
     * A phone login is masked in the Russian format for display, and an e-mail login is passed
     * both as the address and its shown form; both keep the passkey session's sid.
     */
    private fun openCode(type: VerificationMethodTypes) {
        val data = if (checkInfo.isPhoneLogin) {
            val masked = VkPhoneFormatUtils.formatPhone(appContext, checkInfo.login, mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC)
            VerificationScreenData.Phone(checkInfo.login, masked, checkInfo.sid, canSkip = false, isAuth = true)
        } else {
            VerificationScreenData.Email(checkInfo.sid, false, checkInfo.login, checkInfo.login, true)
        }
        authRouter.openVerification(data, type)
    }
}
