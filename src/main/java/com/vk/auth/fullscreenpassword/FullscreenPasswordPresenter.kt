/*
 * Drives the fullscreen password screen. It shows or hides the login based on the optional
 * FullscreenPasswordData, tracks the typed password, and allows submit only when the password is
 * not blank. Login builds a password auth state with the service token from signUpDataHolder and
 * clears the field when it finishes. Confirming another way validates the phone with a progress
 * indicator, then hands off to AuthInitHelper for passkey, phone or login confirmation. Forgot
 * password opens the restore flow.
 */
package com.vk.auth.fullscreenpassword

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.base.BasePasswordAuthPresenter
import com.vk.auth.commonerror.utils.subscribeWithCommonError
import com.vk.auth.init.login.AuthInitHelper
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.passkey.PasskeyNativeAvailabilityResolver
import com.vk.auth.restore.RestoreNavValue
import com.vk.auth.restore.RestoreReason
import com.vk.auth.utils.AuthErrorUtils
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.api.states.VkAuthState

open class FullscreenPasswordPresenter(private val data: FullscreenPasswordData?) :
    BasePasswordAuthPresenter<FullscreenPasswordView>(), FullscreenPasswordPresenterContract<FullscreenPasswordView> {


    private val authHelper = AuthInitHelper(appContext, authModel, signUpRouter)

    private var enteredPassword: String = ""

    /**
     * Open so a subclass can supply the password from elsewhere; isContinueEnabled and
     * updateSubmitState read this getter, not enteredPassword.
     */
    open val password: String
        get() = enteredPassword

    override fun screen(): AuthStatSender.Screen = AuthStatSender.Screen.UNKNOWN

    override fun isContinueEnabled(): Boolean = !password.isBlank()

    override fun onLoginClick() {
        val authData = data

        // With no data the username is an empty string.
        login(
            VkAuthState.byPassword(
                username = authData?.login.orEmpty(),
                password = password,
                serviceToken = signUpDataHolder.serviceToken
            ),
            oAuthSource = createAuthObserver(),
            authMetaInfo = signUpDataHolder.authMetaInfo.copy(silentAuthSource = SilentAuthSource.BY_LOGIN),
            onFinish = {
                view?.clearPassword()
            }
        )
    }

    override fun resetPasswordInput() {
        view?.clearPassword()
    }

    override fun attachView(view: FullscreenPasswordView) {
        super.attachView(view)

        val authData = data

        if (authData != null) {
            view.showLogin(
                login = authData.login,
                isPhone = authData.isLoginPhone
            )
        } else {
            view.hideLogin()
        }

        if (authData?.confirmAnotherWay == true) {
            view.showConfirmAnotherWay()
        }

        // A password already held in signUpDataHolder is pre-filled; updateSubmitState runs last
        // so the submit state matches the password at attach time.
        signUpDataHolder.password?.let { response ->
            view.setPassword(response)
        }

        updateSubmitState()
    }

    protected open fun createAuthObserver(): BasePasswordPresenterAuthObserver {
        return BasePasswordPresenterAuthObserver()
    }

    override fun onPasswordChanged(value: String) {
        enteredPassword = value
        updateSubmitState()
    }

    override fun onConfirmAnotherWayClick() {
        // Without data there is no login or sid to validate, so the click does nothing.
        val authData = data ?: return

        RegistrationFunnel.trackChooseAnotherWay()

        // vkPhone is sent only for phone logins, and direct passkey auth is allowed only when
        // native passkeys are available. A phone validation API error is also tracked in the
        // funnel before the common handler shows FullscreenPasswordErrorAction.
        addDisposable(
            ValidatePhoneHelper.validatePhone(
                params = ValidatePhoneHelper.ValidatePhoneParams(sid = authData.sid, vkPhone = if (authData.isLoginPhone) authData.login else null, canUseDirectAuth = PasskeyNativeAvailabilityResolver.isAvailable()),
                callback = ValidatePhoneHelper.ValidationCallback(onError = {
                    if (it is VKApiExecutionException && AuthErrorUtils.isPhoneValidationError(it)) {
                        RegistrationFunnel.trackIncorrectPhoneNumber(null)
                    }
                })
            )
                .withProgress()
                .subscribeWithCommonError(
                    commonErrorHandler = commonErrorHandler, onSuccess = {
                        handleValidatedPhone(authData, it)
                    }, onCommonError = {
                        val error = it.throwable

                        it.show(FullscreenPasswordErrorAction(this, error))
                    })
        )
    }

    override fun onForgotPasswordClick() {
        val authData = data

        authRouter.openRestore(
            reason = RestoreReason.ForgetPassword(login = authData?.login, serviceToken = signUpDataHolder.serviceToken, navValue = RestoreNavValue.AUTH_SCREEN)
        )
    }

    // Picks the next auth step from the validation type and the kind of login.
    private fun handleValidatedPhone(authData: FullscreenPasswordData, response: VkAuthValidatePhoneResult) {
        signUpDataHolder.authMetaInfo = signUpDataHolder.authMetaInfo.copy(silentAuthSource = SilentAuthSource.BY_PHONE)

        // Passkey validation takes priority even for a non-phone login: isLoginPhone false with
        // the passkey type goes to startPasskeyAuth, not confirmLogin.
        if (response.validationType == VkAuthValidatePhoneResult.ValidationType.VALIDATION_TYPE_PASSKEY) {
            authHelper.startPasskeyAuth(authData.login, response, authData.isLoginPhone)
        } else if (authData.isLoginPhone) {
            authHelper.confirmPhone(authData.login, response, isAddProfile = false)
        } else {
            authHelper.confirmLogin(authData.login, response)
        }
    }

    /**
     * Each call hides any shown error, so typing clears a previous error.
     */
    private fun updateSubmitState() {
        view?.hideError()
        view?.setPasswordEmpty(isEmpty = password.isBlank())
    }
}
