/*
 * Drives the login-entry step of authentication: it takes the login the user typed or that saved
 * credentials filled in, sends it to account validation, and routes to the next auth screen based
 * on the reply. attachView binds the credentials loader once. Found credentials go through a
 * prompt to useCredentials, which fills the login, stores the password and calls onContinue. Each
 * validation reply reaches handleValidateAccountResponse, which picks the method selector, the
 * passkey check, phone validation with or without password, the fullscreen password screen, or a
 * not-found error. Three fields carry state between these calls: login, credentialsApplied (true
 * only from useCredentials until the next setLogin) and credentialsLoaderBound.
 */
package com.vk.auth.init.login

import android.app.Activity
import android.content.Intent
import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.common.AuthStrings
import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.credentials.CredentialsManager
import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.passkey.PasskeyAlternative
import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.passkey.PasskeyNativeAvailabilityResolver
import com.vk.auth.passkey.web.PasskeyWebAuthScreen
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.auth.utils.stats.AuthErrorStats
import com.vk.auth.verification.base.stats.VerificationStatFlow
import com.vk.auth.verification.otp.method_selector.data.AdditionalVerificationMethods
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodMapper
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.registration.funnels.RegistrationFunnelsTracker
import com.vk.superapp.api.analytics.RegistrationStatFlowType
import com.vk.superapp.api.analytics.RegistrationStatParamsFactory
import com.vk.superapp.api.dto.auth.VkAuthCredentials
import com.vk.superapp.api.dto.auth.VkAuthValidateAccountResponse
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.core.errors.CommonError
import com.vk.superapp.core.utils.VKCLogger
import com.vk.toggle.anonymous.SakFeatures

/**
 * With a null credentialsLoader no saved-credentials lookup runs, and the two credential request
 * codes are still consumed in onActivityResult without effect. When isMultiAccountLogin is true, a
 * reply's nextStep is used only if FEATURE_VKC_SMARTFLOW_MULTIACCOUNT is enabled.
 */
open class EnterLoginPresenter(
    private val credentialsLoader: CredentialsManager.CredentialsLoader?,
    private val isMultiAccountLogin: Boolean
) : BaseAuthPresenter<EnterLoginView>(), EnterLoginContract {
    /**
     * Built from the base presenter's context, auth model and sign-up router; it is used only
     * after a successful validatePhoneWithPassword, to carry on once the phone is validated.
     */
    private val credentialsHelper = AuthInitHelper(appContext, authModel, signUpRouter)
    /**
     * Passed as the second argument of validateAccount, so the request can tell a login filled
     * from saved credentials from a typed one. useCredentials sets it and setLogin clears it.
     */
    private var credentialsApplied = false
    /**
     * Raw text from the view. onContinue and onRestoreClick trim it when they read it, but
     * restorePasskey passes it on untrimmed.
     */
    private var login: String = ""
    /**
     * Keeps the credentials lookup to the first attachView, so a view that is detached and
     * attached again does not prompt a second time.
     */
    private var credentialsLoaderBound = false

    /**
     * Reports only the state of that feature toggle and keeps no state in the presenter.
     */
    override fun isAnonymousLoginEnabled(): Boolean =
        SakFeatures.Type.FEATURE_TEST_ANONYMOUS_TOGGLE.isEnabled()

    /**
     * Each attach refreshes the OAuth buttons and the login state, but the saved-credentials
     * lookup starts only on the first attach.
     */
    override fun attachView(view: EnterLoginView) {
        super.attachView(view)
        view.setOAuthServices(authConfig.oAuthServices)
        this.view?.updateLoginState()
        if (!credentialsLoaderBound) {
            // These two request codes are the same values that onActivityResult handles. The first
            // result leads to a prompt and the second applies credentials directly.
            credentialsLoader?.loadCredentials(16843, 16844, object : CredentialsManager.CredentialsCallback {
                override fun onAuthCredentialsFound(credentials: VkAuthCredentials) {
                    // Credentials found without an activity round trip still go through the user
                    // prompt rather than being applied silently.
                    askUserForCredentials(credentials)
                }

                // A refusal is logged in the funnel and then handled like a declined prompt, which
                // moves focus to the login field when there are no OAuth buttons.
                override fun onAuthCredentialsNotProvided() {
                    RegistrationFunnel.onCredentialsDeclined()
                    onCredentialsNotUsed()
                }
            })
            // Set after the loadCredentials call is made, whatever its outcome, so a failed or
            // declined lookup is not retried on a later attach.
            credentialsLoaderBound = true
        }
    }

    /**
     * Open so a subclass can supply the login from elsewhere. onContinue, onRestoreClick and
     * restorePasskey all read the login through this method rather than the field.
     */
    open fun getLogin(): String = login

    /**
     * Any edit, including one after credentials were applied, marks the login as typed, so the
     * next validateAccount call sends false for credentialsApplied.
     */
    override fun setLogin(value: String) {
        login = value
        if (credentialsApplied) {
            // If user modified credentials, consider them dirty
            credentialsApplied = false
        }
        view?.updateLoginState()
    }

    /**
     * A login that is empty after trimming (for example "   ") shows the empty-login error and
     * sends no request.
     */
    override fun onContinue() {
        RegistrationFunnel.onLoginContinue()
        val loginTrimmed = getLogin().trim()
        if (loginTrimmed.isEmpty()) {
            view?.showEmptyLoginError()
        } else {
            // The trimmed login is validated together with the credentials flag, the native
            // passkey availability and extra parameters from accountValidationParamProvider. Each
            // reply's sid is pushed to the funnel tracker before the reply is handled.
            val observable = superappApi.auth.validateAccount(
                loginTrimmed,
                credentialsApplied,
                PasskeyNativeAvailabilityResolver.isAvailable(),
                accountValidationParamProvider.get()
            ).doOnNext { response ->
                RegistrationFunnelsTracker.updateSid(response.sid)
            }
            // The subscription is registered with addDisposable. A success goes to
            // handleValidateAccountResponse. A service error shows user-not-found, a blocked
            // passkey opens the restore dialog, and a phone validation error shows its text.
            addDisposable(
                observable.withProgress().subscribeObservableWithCommonError(
                    commonErrorHandler,
                    {
                        handleValidateAccountResponse(loginTrimmed, it)
                    },
                    {
                        // Other errors are logged to AuthErrorStats and then shown with their
                        // message.
                        handleValidateAccountError(it)
                    },
                    CommonErrorDelegate(handleServiceError = {
                        RegistrationFunnel.onUserNotFound()
                        view?.showUserNotFoundError()
                    }, handleRestorePasskeyBlockedError = {
                        restorePasskey()
                    }, handleValidatePhoneError = {
                        view?.showErrorMessage(it.text)
                    })
                )
            )
        }
    }

    /**
     * The flow type and the sign-up holder flag are set before the strategy starts, so the steps
     * that strategy runs see the passwordless mode.
     */
    override fun onWithoutPassword() {
        RegistrationFunnel.onWithoutPasswordClick()
        RegistrationStatParamsFactory.setFlowType(RegistrationStatFlowType.AUTH_WITHOUT_PASSWORD)
        signUpDataHolder.authWithoutPassword = true
        signUpStrategy.startAuthWithoutPassword()
    }

    /**
     * Sends the trimmed login as part of the restore reason.
     */
    override fun onRestoreClick() {
        signUpRouter.openRestore(RestoreReason.NoAvailableVerificationMethodsError(getLogin().trim()))
    }

    override fun onHelpRequested() {
        AuthLibBridge.openHelp()
    }

    override fun onOAuthServiceSelected(service: VkOAuthService) {
        // Starts OAuth for the chosen service with the app context and no extra argument.
        AuthLibBridge.oAuthManager.startOAuth(service, appContext, null)
    }

    override fun screen(): AuthStatSender.Screen = AuthStatSender.Screen.LOGIN

    /**
     * Returns true for both credential request codes whatever the outcome, and passes any other
     * code to the base class. A cancelled result or missing data counts as a decline. If
     * parseCredentials returns null, nothing happens and no decline is logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            16843 -> if (resultCode == Activity.RESULT_OK && data != null) {
                credentialsLoader?.parseCredentials(data)?.let {
                    askUserForCredentials(it)
                }
            } else {
                RegistrationFunnel.onCredentialsDeclined()
                if (authConfig.oAuthServices.isEmpty()) {
                    view?.focusLoginInput()
                }
            }

            // Unlike the other code, a successful result here applies the credentials at once,
            // with no prompt.
            16844 -> if (resultCode == Activity.RESULT_OK && data != null) {
                credentialsLoader?.parseCredentials(data)?.let {
                    useCredentials(it)
                }
            } else {
                RegistrationFunnel.onCredentialsDeclined()
                if (authConfig.oAuthServices.isEmpty()) {
                    view?.focusLoginInput()
                }
            }

            else -> return super.onActivityResult(requestCode, resultCode, data)
        }
        return true
    }

    /**
     * Any Throwable thrown while showing the prompt is only logged. In that case neither the
     * accept nor the decline callback runs, and the login field is not focused.
     */
    private fun askUserForCredentials(credentials: VkAuthCredentials) {
        try {
            view?.showCredentialsPrompt({
                useCredentials(credentials)
            }, {
                RegistrationFunnel.onCredentialsDeclined()
                onCredentialsNotUsed()
            })
        } catch (t: Throwable) {
            VKCLogger.errorThrowable(t)
        }
    }

    /**
     * Focus goes to the login field only when no OAuth buttons are configured.
     */
    private fun onCredentialsNotUsed() {
        if (authConfig.oAuthServices.isEmpty()) {
            view?.focusLoginInput()
        }
    }

    /**
     * The order matters: the view gets the login, the password is stored, and the flag is set
     * after view?.setLogin. If the view passes that text back through setLogin, the flag is still
     * true when onContinue reads it.
     */
    private fun useCredentials(credentials: VkAuthCredentials) {
        RegistrationFunnel.onCredentialsUsed()
        view?.setLogin(credentials.login)
        signUpDataHolder.password = credentials.password
        credentialsApplied = true
        onContinue()
    }

    private fun trackLoginError() {
        RegistrationFunnel.onLoginError()
    }

    /**
     * The error is logged to stats before handle runs, so it is counted even when the UI lambda
     * does not show it.
     */
    private fun handleValidateAccountError(commonError: CommonError) {
        val error = commonError.error
        AuthErrorStats.log(commonError)
        commonError.handle {
            view?.showErrorMessage(error.message.orEmpty())
        }
    }

    /**
     * Logs a login error in the funnel and shows the error message, in the same handle block.
     */
    private fun handlePhoneValidationError(commonError: CommonError) {
        val error = commonError.error
        commonError.handle {
            trackLoginError()
            view?.showErrorMessage(error.message.orEmpty())
        }
    }

    /**
     * Phone validation with public phone search turned on, and direct auth allowed only when
     * native passkeys are available. On success the silent-auth source is set to BY_PHONE before
     * credentialsHelper continues with withPassword = true.
     */
    private fun validatePhoneWithPassword(phone: String, sid: String?) {
        RegistrationFunnel.onPasswordAuthStart()
        addDisposable(
            ValidatePhoneHelper.validatePhone(
                ValidatePhoneHelper.ValidatePhoneParams(
                    sid = sid,
                    vkPhone = phone,
                    showPublicPhoneSearch = true,
                    isPublicPhoneSearchEnabled = true,
                    canUseDirectAuth = PasskeyNativeAvailabilityResolver.isAvailable()
                ),
                ValidatePhoneHelper.ValidationCallback({ })
            )
                .withProgress()
                .subscribeObservableWithCommonError(
                    commonErrorHandler,
                    {
                        // copy changes only silentAuthSource and keeps the other meta fields.
                        signUpDataHolder.authMetaInfo =
                            signUpDataHolder.authMetaInfo.copy(silentAuthSource = SilentAuthSource.BY_PHONE)
                        credentialsHelper.onPhoneValidated(phone, it, withPassword = true)
                    },
                    { commonError ->
                        commonError.handle {
                            // Restore errors, service errors, a blocked passkey and phone
                            // validation errors are handled by the delegate below. Other errors
                            // end up in handlePhoneValidationError.
                            handlePhoneValidationError(commonError)
                        }
                    },
                    CommonErrorDelegate(handleRestoreError = {
                        view?.showRestoreError()
                    }, handleServiceError = {
                        view?.showUserNotFoundError()
                    }, handleRestorePasskeyBlockedError = {
                        restorePasskey()
                    }, handleValidatePhoneError = {
                        view?.showErrorMessage(it.text)
                    })
                )
        )
    }

    /**
     * Unlike the with-password version, public phone search and direct auth are turned off. This
     * delegate also has no blocked-passkey handler.
     */
    private fun validatePhoneWithoutPassword(phone: String, sid: String?) {
        addDisposable(
            ValidatePhoneHelper.validatePhone(
                ValidatePhoneHelper.ValidatePhoneParams(
                    sid = sid,
                    vkPhone = phone,
                    showPublicPhoneSearch = false,
                    isPublicPhoneSearchEnabled = false,
                    canUseDirectAuth = false
                ),
                ValidatePhoneHelper.ValidationCallback({ })
            )
                .withProgress()
                .subscribeObservableWithCommonError(
                    commonErrorHandler,
                    {
                        // The passwordless flow type and flag are set before handleValidatedPhone
                        // passes control to the sign-up strategy, so the later steps run in
                        // passwordless mode.
                        RegistrationStatParamsFactory.setFlowType(RegistrationStatFlowType.AUTH_WITHOUT_PASSWORD)
                        signUpDataHolder.authWithoutPassword = true
                        ValidatePhoneHelper.handleValidatedPhone(
                            signUpStrategy,
                            ValidatePhoneHelper.ValidatedPhone(null, phone, it)
                        )
                    },
                    { commonError ->
                        commonError.handle {
                            handlePhoneValidationError(commonError)
                        }
                    },
                    CommonErrorDelegate(handleRestoreError = {
                        view?.showRestoreError()
                    }, handleServiceError = {
                        view?.showUserNotFoundError()
                    }, handleValidatePhoneError = {
                        view?.showErrorMessage(it.text)
                    })
                )
        )
    }

    /**
     * The flows passed in exclude the leading PASSKEY entry. A null sid is only logged and
     * returns, so no screen opens.
     */
    private fun startPasskeyFlow(
        login: String,
        sid: String?,
        flows: List<VkAuthValidateAccountResponse.ValidateAccountFlow>,
        isPhoneLogin: Boolean
    ) {
        if (sid == null) {
            VKCLogger.verbose("[PhoneValidationManager] null sid for passkey flow")
            return
        }

        // The alternative is chosen by exact list equality. For example, if the list after PASSKEY
        // equals phoneFlows, the result is PHONE. Any list that matches none of the three,
        // including an empty list, gives RESTORE.
        val alternative = when {
            flows == VkAuthValidateAccountResponse.ValidateAccountFlow.passwordOnlyFlows -> {
                PasskeyAlternative.PASSWORD_ONLY
            }

            flows == VkAuthValidateAccountResponse.ValidateAccountFlow.phoneFlows -> {
                PasskeyAlternative.PHONE
            }

            flows == VkAuthValidateAccountResponse.ValidateAccountFlow.passwordFlows -> {
                PasskeyAlternative.PASSWORD
            }

            else -> PasskeyAlternative.RESTORE
        }
        // The web passkey screen is built with true only when the alternative is RESTORE.
        val uiInfo = PasskeyCheckInfo(
            login = login,
            sid = sid,
            alternativeAuth = alternative,
            webAuthScreen = PasskeyWebAuthScreen.of(alternative == PasskeyAlternative.RESTORE),
            isPhoneLogin = isPhoneLogin
        )
        authRouter.openPasskeyCheck(uiInfo)
    }

    /**
     * Three guards run in order: nextStep, sid, then a verification method that the mapper
     * accepts. The first one that fails is logged and the method returns without opening any
     * screen.
     */
    private fun openMethodSelector(
        login: String, sid: String?, nextStep: VkAuthValidateAccountResponse.NextStep?,
        isPhoneLogin: Boolean,
        flows: List<VkAuthValidateAccountResponse.ValidateAccountFlow>
    ) {
        if (nextStep == null) {
            VKCLogger.verbose("[PhoneValidationManager] null next_step for method selector flow")
            return
        }
        if (sid == null) {
            VKCLogger.verbose("[PhoneValidationManager] null sid for method selector flow")
            return
        }
        val method = nextStep.verificationMethod?.let {
            VerificationMethodMapper.toState(it)
        }
        if (method == null) {
            VKCLogger.verbose("[PhoneValidationManager] null verification method for method selector flow")
            return
        }

        // The flow type is always set to TG_FLOW here. The password-auth funnel event fires always
        // when FEATURE_VKC_EVENT_WITHOUT_PASSWORD is on, and otherwise only when flows equals
        // phoneFlows or passwordFlows.
        RegistrationStatParamsFactory.setFlowType(RegistrationStatFlowType.TG_FLOW)
        if (SakFeatures.Type.FEATURE_VKC_EVENT_WITHOUT_PASSWORD.isEnabled()) {
            RegistrationFunnel.onPasswordAuthStart()
        } else if (flows == VkAuthValidateAccountResponse.ValidateAccountFlow.phoneFlows ||
            flows == VkAuthValidateAccountResponse.ValidateAccountFlow.passwordFlows
        ) {
            RegistrationFunnel.onPasswordAuthStart()
        }
        val externalId = nextStep.externalId
        val serviceCode = nextStep.serviceCode
        // hasOtherMethods feeds canSkip, confirmAnotherWay and the passkey alternative below, so a
        // step with no other methods gives the user no skip or other-way option.
        val shouldAllowCallReset = nextStep.hasOtherMethods
        when (method) {
            is VerificationMethodTypes -> {
                when (method) {
                    // All six code-style methods share one screen. A phone login gets Phone data
                    // with the formatted number, and any other login gets Email data, with the raw
                    // login as both email and maskedEmail.
                    VerificationMethodTypes.CALLRESET,
                    VerificationMethodTypes.CODEGEN,
                    VerificationMethodTypes.EMAIL,
                    VerificationMethodTypes.PUSH,
                    VerificationMethodTypes.SMS,
                    VerificationMethodTypes.RESERVE_CODE -> {
                        authRouter.openVerification(
                            verificationScreenData = if (isPhoneLogin) {
                                VerificationScreenData.Phone(
                                    phone = login,
                                    formattedPhone = VkPhoneFormatUtils.formatPhone(
                                        appContext,
                                        login,
                                        mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC
                                    ),
                                    sid = sid,
                                    canSkip = shouldAllowCallReset,
                                    isAuth = true
                                )
                            } else {
                                VerificationScreenData.Email(
                                    sid = sid,
                                    canSkip = shouldAllowCallReset,
                                    email = login,
                                    maskedEmail = login,
                                    isAuth = true
                                )
                            },
                            method = method
                        )
                    }

                    VerificationMethodTypes.PASSWORD -> {
                        // The password screen gets the unformatted login, unlike the fullscreen
                        // password calls in handleValidateAccountResponse, which format phone
                        // logins.
                        authRouter.openPasswordVerification(
                            passwordData = FullscreenPasswordData(
                                login = login,
                                isLoginPhone = isPhoneLogin,
                                sid = sid,
                                confirmAnotherWay = shouldAllowCallReset
                            )
                        )
                        RegistrationFunnel.FactorFunnel.logAuthPasswordFlow(VerificationStatFlow.AUTH.value)
                    }

                    // With other methods available the passkey screen falls back to the method
                    // selector, and otherwise to restore. The web screen flag is true only in the
                    // restore case.
                    VerificationMethodTypes.PASSKEY -> {
                        val uiInfo = PasskeyCheckInfo(
                            login = login,
                            sid = sid,
                            alternativeAuth = if (shouldAllowCallReset) {
                                PasskeyAlternative.METHOD_SELECTOR
                            } else {
                                PasskeyAlternative.RESTORE
                            },
                            webAuthScreen = PasskeyWebAuthScreen.of(!shouldAllowCallReset),
                            isPhoneLogin = isPhoneLogin
                        )
                        authRouter.openPasskeyCheck(uiInfo)
                    }

                    else -> Unit
                }
            }

            // The checks run in order: externalId, serviceCode, then a phone login. The first one
            // that fails is logged and nothing opens. An email login never reaches libverify.
            AdditionalVerificationMethods.LIBVERIFY -> {
                when {
                    externalId == null -> {
                        VKCLogger.verbose("[PhoneValidationManager] null external_id for libverify in method selector flow")
                    }

                    serviceCode == null -> {
                        VKCLogger.verbose("[PhoneValidationManager] null service_code for libverify in method selector flow")
                    }

                    !isPhoneLogin -> {
                        VKCLogger.verbose("[PhoneValidationManager] the libverify method uses a non-phone login")
                    }

                    else -> {
                        // The earlier branches have excluded nulls, so externalId and serviceCode
                        // are used here as non-null values.
                        val libverifyFlowData = LibverifyFlowData(
                            phone = login,
                            sid = sid,
                            shouldAllowCallReset = shouldAllowCallReset,
                            verificationId = externalId,
                            serviceCode = serviceCode
                        )
                        authRouter.openLibverify(
                            libverifyScreenData = LibverifyScreenData.create(
                                VerificationScreenData.Phone(
                                    phone = libverifyFlowData.phone,
                                    formattedPhone = VkPhoneFormatUtils.formatPhone(
                                        appContext,
                                        libverifyFlowData.phone,
                                        mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC
                                    ),
                                    sid = libverifyFlowData.sid,
                                    canSkip = libverifyFlowData.shouldAllowCallReset,
                                    isAuth = true
                                ),
                                libverifyFlowData.sid,
                                libverifyFlowData.verificationId,
                                libverifyFlowData.serviceCode
                            )
                        )
                    }
                }
            }

            else -> Unit
        }
    }

    /**
     * With FEATURE_VKC_EVENT_INPUT_LOGIN on, one generic login-input event fires. Otherwise a
     * phone-specific or email-specific event fires inside each branch.
     */
    private fun handleValidateAccountResponse(loginTrimmed: String, it: VkAuthValidateAccountResponse) {
        if (SakFeatures.Type.FEATURE_VKC_EVENT_INPUT_LOGIN.isEnabled()) {
            RegistrationFunnel.onLoginInput()
        }
        if (it.isPhone) {
            if (SakFeatures.Type.FEATURE_VKC_EVENT_INPUT_LOGIN.isEnabled().not()) {
                RegistrationFunnel.onPhoneLoginInput()
            }
            val sid = it.sid
            val flows = it.flows
            val nextStep = it.nextStep
            // The method selector is used only when a next step exists, and for a multi-account
            // login only if the flag is also on. For example, with isMultiAccountLogin true, the
            // flag off and a nextStep present, the flow lists below decide instead.
            if (nextStep != null && (!isMultiAccountLogin || SakFeatures.Type.FEATURE_VKC_SMARTFLOW_MULTIACCOUNT.isEnabled())) {
                openMethodSelector(
                    login = loginTrimmed,
                    sid = sid,
                    nextStep = nextStep,
                    isPhoneLogin = true,
                    flows = if (flows.firstOrNull() == VkAuthValidateAccountResponse.ValidateAccountFlow.PASSKEY) {
                        flows.drop(1)
                    } else {
                        flows
                    }
                )
            } else {
                when {
                    // A leading PASSKEY takes precedence over every list match below. The rest of
                    // the list picks the passkey fallback.
                    flows.firstOrNull() == VkAuthValidateAccountResponse.ValidateAccountFlow.PASSKEY -> {
                        startPasskeyFlow(
                            login = loginTrimmed,
                            sid = sid,
                            flows = flows.drop(1),
                            isPhoneLogin = true
                        )
                    }

                    // phoneOnlyFlows leads to the passwordless phone validation.
                    flows == VkAuthValidateAccountResponse.ValidateAccountFlow.phoneOnlyFlows -> {
                        validatePhoneWithoutPassword(
                            phone = loginTrimmed,
                            sid = sid
                        )
                    }

                    // passwordFlows opens the password screen with the formatted phone and allows
                    // confirming another way. The passwordOnlyFlows branch below opens the same
                    // screen but with confirmAnotherWay false.
                    flows == VkAuthValidateAccountResponse.ValidateAccountFlow.passwordFlows -> {
                        RegistrationFunnel.onPasswordAuthStart()
                        authRouter.openFullscreenPassword(
                            FullscreenPasswordData(
                                login = VkPhoneFormatUtils.formatPhone(
                                    appContext,
                                    loginTrimmed,
                                    mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC
                                ),
                                isLoginPhone = true,
                                sid = sid,
                                confirmAnotherWay = true
                            )
                        )
                    }

                    // phoneFlows runs phone validation in password mode.
                    flows == VkAuthValidateAccountResponse.ValidateAccountFlow.phoneFlows -> {
                        validatePhoneWithPassword(
                            phone = loginTrimmed,
                            sid = sid
                        )
                    }

                    flows == VkAuthValidateAccountResponse.ValidateAccountFlow.passwordOnlyFlows -> {
                        authRouter.openFullscreenPassword(
                            FullscreenPasswordData(
                                login = VkPhoneFormatUtils.formatPhone(
                                    appContext,
                                    loginTrimmed,
                                    mode = VkPhoneFormatUtils.PhoneFormatterMode.RUSSIAN_SPECIFIC
                                ),
                                isLoginPhone = true,
                                sid = sid,
                                confirmAnotherWay = false
                            )
                        )
                    }
                }
            }
        } else {
            if (SakFeatures.Type.FEATURE_VKC_EVENT_INPUT_LOGIN.isEnabled().not()) {
                RegistrationFunnel.onEmailLoginInput()
            }
            val sid = it.sid
            val flows = it.flows
            val nextStep = it.nextStep

            // Same gate as for phones, but the flows go to openMethodSelector unchanged, so a
            // leading PASSKEY is still present there.
            if (nextStep != null && (!isMultiAccountLogin || SakFeatures.Type.FEATURE_VKC_SMARTFLOW_MULTIACCOUNT.isEnabled())) {
                openMethodSelector(
                    login = loginTrimmed,
                    sid = sid,
                    nextStep = nextStep,
                    isPhoneLogin = false,
                    flows = flows
                )
            } else {
                when {
                    flows.firstOrNull() == VkAuthValidateAccountResponse.ValidateAccountFlow.PASSKEY -> {
                        startPasskeyFlow(
                            login = loginTrimmed,
                            sid = sid,
                            flows = flows.drop(1),
                            isPhoneLogin = false
                        )
                    }

                    // For an email login, any of the three lists opens the password screen with
                    // the raw login and no confirm-another-way option.
                    flows == VkAuthValidateAccountResponse.ValidateAccountFlow.passwordFlows ||
                            flows == VkAuthValidateAccountResponse.ValidateAccountFlow.phoneFlows ||
                            flows == VkAuthValidateAccountResponse.ValidateAccountFlow.passwordOnlyFlows -> {
                        authRouter.openFullscreenPassword(
                            FullscreenPasswordData(
                                login = loginTrimmed,
                                isLoginPhone = false,
                                sid = it.sid,
                                confirmAnotherWay = false
                            )
                        )
                    }

                    else -> {
                        // Any other flow list for an email login is reported as user not found.
                        RegistrationFunnel.onUserNotFound()
                        view?.showUserNotFoundError()
                    }
                }
            }
        }
    }

    /**
     * Shown when validation reports that the passkey is blocked. Closing only logs the event.
     * Choosing restore opens it with the untrimmed login from getLogin.
     */
    private fun restorePasskey() {
        RegistrationFunnel.onPasskeyUnavailableDialogShown()
        view?.showAlertDialog(
            getString(AuthStrings.passkeyUnavailableTitle),
            getString(AuthStrings.passkeyUnavailableMessage),
            getString(AuthStrings.passkeyUnavailableClose),
            {
                RegistrationFunnel.onPasskeyUnavailableDialogClosed()
            },
            getString(AuthStrings.passkeyUnavailableRestore),
            {
                authRouter.openRestore(RestoreReason.PasskeyIsUnavailable(getLogin()))
            },
            false
        )
    }

    companion object
}
