/*
 * Holds the typed password and drives the password sign-in screen. On attach it fills the
 * subtitle, or goes back when no data was passed, shows the phone option when confirmAnotherWay is
 * set, restores a saved password and refreshes the button. Every password change clears the error
 * and disables continue while the text is blank. Sign-in builds an auth state from the login, the
 * password and the sid; the other actions send the router to password restore, primary-factor
 * restore, phone verification or a passkey check. Login and sid come from the passed data first
 * and fall back to the shared auth data.
 */
package com.vk.auth.fullscreenpassword.method_selector

import com.vk.auth.base.BasePasswordAuthPresenter
import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.passkey.PasskeyAlternative
import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.passkey.web.PasskeyWebAuthScreen
import com.vk.auth.restore.RestoreNavValue
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.registration.funnels.RegistrationFunnelsTracker
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.api.states.VkAuthState

open class PasswordMethodSelectorPresenter(
    private val passwordData: FullscreenPasswordData?
) : BasePasswordAuthPresenter<PasswordMethodSelectorView>(), PasswordMethodSelectorContract {

    override fun screen(): AuthStatSender.Screen =
        AuthStatSender.Screen.UNKNOWN

    /**
     * This is the only value getPassword returns; the view's text watcher updates it on each edit.
     */
    private var currentPassword: String = ""

    override fun attachView(view: PasswordMethodSelectorView) {
        super.attachView(view)
        // A null passwordData calls goBack but does not return, so the saved password and button
        // state below are still applied.
        if (passwordData != null) {
            view.showSubtitle(passwordData.login, passwordData.isLoginPhone)
        } else {
            view.goBack()
        }
        if (passwordData?.confirmAnotherWay == true) {
            view.showVerifyByPhone()
        }
        // Setting the field fires the fragment's watcher, which calls setPassword here and
        // refreshes the state again.
        getAuthData().getSavedPassword()?.let(view::setPassword)
        updateViewState()
    }

    protected open fun createAuthObserver(): BasePasswordPresenterAuthObserver {
        return BasePasswordPresenterAuthObserver()
    }

    override fun isNextEnabled(): Boolean {
        // Whitespace-only input counts as empty, so "   " keeps continue disabled.
        return !getPassword().isBlank()
    }

    open fun getPassword(): String {
        return currentPassword
    }

    /**
     * Any edit hides an error that is showing, because updateViewState always calls
     * hidePasswordError first.
     */
    override fun setPassword(value: String) {
        currentPassword = value
        updateViewState()
    }

    override fun onChooseMethod() {
        RegistrationFunnel.trackVerifyByAnotherWayTap()
        view?.showMethodSelector()
    }

    override fun onForgetPassword() {
        authRouter.openRestore(
            RestoreReason.ForgetPassword(
                login = passwordData?.login ?: getAuthData().getLogin(),
                serviceToken = getAuthData().getSid(),
                navValue = RestoreNavValue.AUTH_SCREEN
            )
        )
    }

    override fun onMethodSelected(type: VerificationMethodTypes) {
        // The six code-based types open phone verification, PASSKEY opens a passkey check, and any
        // other type does nothing.
        when (type) {
            VerificationMethodTypes.CALLRESET,
            VerificationMethodTypes.CODEGEN,
            VerificationMethodTypes.EMAIL,
            VerificationMethodTypes.PUSH,
            VerificationMethodTypes.RESERVE_CODE,
            VerificationMethodTypes.SMS -> {
                RegistrationFunnel.FactorFunnel.logAuthPasswordFactor()
                // Falls back from the passed login to the stored login and then to an empty
                // string; the raw value is sent along with a display copy formatted in
                // Russian-specific mode.
                val phone = passwordData?.login ?: getAuthData().getLogin() ?: ""
                val maskedLogin = VkPhoneFormatUtils.formatPhone(
                    appContext,
                    phone,
                    mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC
                )
                authRouter.openVerification(
                    VerificationScreenData.Phone(
                        phone,
                        maskedLogin,
                        passwordData?.sid ?: getAuthData().getSid() ?: "",
                        canSkip = false,
                        isAuth = true
                    ),
                    type
                )
            }
            VerificationMethodTypes.PASSKEY -> {
                RegistrationFunnel.FactorFunnel.logAuthPasswordFactor()
                val phone = passwordData?.login ?: getAuthData().getLogin() ?: ""
                val sid = passwordData?.sid ?: getAuthData().getSid() ?: ""
                val checkInfo = PasskeyCheckInfo(
                    login = phone,
                    sid = sid,
                    alternativeAuth = PasskeyAlternative.METHOD_SELECTOR,
                    webAuthScreen = PasskeyWebAuthScreen.PASSKEY_OTP,
                    isPhoneLogin = passwordData?.isLoginPhone ?: true
                )
                authRouter.openPasskeyCheck(checkInfo)
            }
            else -> return
        }
    }

    /**
     * Tracks the primary-factor choice item, plus the verification-flow item if one is found,
     * before opening restore.
     */
    override fun onPrimaryFactorRestore() {
        val fields = ArrayList<SchemeStatSak.RegistrationFieldItem>()
        fields.add(RegistrationFunnel.FactorFunnel.createPrimaryFactorChoiceItem())
        RegistrationFunnel.findFieldItem(SchemeStatSak.RegistrationFieldItem.Name.VERIFICATION_FLOW)?.let {
            fields.add(it)
        }
        RegistrationFunnelsTracker.trackFields(SchemeStatSak.EventScreen.AUTH_PASSWORD, fields)

        authRouter.openRestore(
            RestoreReason.PrimaryFactorChoice(
                publicLogin = passwordData?.login ?: getAuthData().getLogin()
            )
        )
    }

    override fun signInWithPassword() {
        // Unlike the other actions, the login here has no fallback to the auth data, so a null
        // passwordData signs in with an empty login; the trailing block passed to startAuth shows
        // the password error.
        val login = passwordData?.login ?: ""
        startAuth(
            VkAuthState.create(login, getPassword(), getAuthData().getSid()),
            createAuthObserver(),
            getAuthData().getAuthMetaInfo().copy(silentAuthSource = SilentAuthSource.BY_LOGIN)
        ) {
            view?.showPasswordError()
        }
    }

    /**
     * Clearing the field triggers the watcher, which hides the error; calling showPasswordError
     * last keeps the error visible after the reset.
     */
    override fun resetPasswordInput() {
        view?.setPassword("")
        setPassword("")
        view?.showPasswordError()
    }

    /**
     * Runs on attach and after every password change, so the button always tracks whether the
     * password is blank.
     */
    private fun updateViewState() {
        view?.hidePasswordError()
        view?.setActionDisabled(getPassword().isBlank())
    }
}
