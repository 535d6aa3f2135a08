/*
 * Routes each authentication screen request to the sign-up router held by authConfig, usually
 * after storing the request's authMetaInfo (and sometimes validation info or a sign-up flag) in
 * authConfig.dataHolder so later screens can read it. Two entry points, openMultiAccount and
 * openUsersOrLanding, first load saved users from AuthLibBridge.authUserSource. The load runs on
 * the io scheduler, the callback runs on the Android main thread, and the subscription is bound to
 * the activity. The loaded list then decides between a landing screen and an exchange-users
 * screen. Companion helpers pair each of those screens with RegistrationFunnel events and, where a
 * stat sender exists, analytics callbacks.
 */
package com.vk.auth

import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthActionsDelegate
import com.vk.auth.main.AuthRouterHolder
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.AuthUserSource
import com.vk.auth.main.SignUpRouter
import com.vk.auth.passkey.PasskeyAlternative
import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.passkey.web.PasskeyWebAuthScreen
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.MultiAccountData
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.screendata.VkEmailRequiredData
import com.vk.auth.signup.VkAdditionalSignUpData
import com.vk.auth.utils.AuthUtils
import com.vk.auth.validation.VkBanRouterInfo
import com.vk.auth.validation.VkPassportRouterInfo
import com.vk.auth.validation.VkValidateRouterInfo
import com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo
import com.vk.auth.verification.checkaccess.VkCheckAccessRequiredData
import com.vk.core.extensions.bindTo
import com.vk.core.extensions.subscribeOnSuccess
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.api.analytics.RegistrationStatParamsFactory
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.core.utils.VKCLogger

/**
 * Open class, so subclasses can override individual openers; authConfig is open too and is read on
 * every call rather than cached.
 */
open class AuthScreenOpenerDelegate(
    private val activity: DefaultAuthActivity,
    protected open val authConfig: AuthRouterHolder
) : AuthScreenOpener {

    override fun openAdditionalSignUp(additionalSignUpData: VkAdditionalSignUpData) {
        VKCLogger.debug("$LOG_TAG open additional sign up, ${additionalSignUpData.signUpFields}")
        // Meta info is written before the strategy runs, so anything the sign-up strategy reads
        // from dataHolder already sees this request's meta info.
        authConfig.dataHolder.authMetaInfo = additionalSignUpData.authMetaInfo
        authConfig.signUpStrategy.signUp(additionalSignUpData, AuthActionsDelegate.create())
    }

    override fun openBanned(banData: VkBanRouterInfo) {
        VKCLogger.debug("$LOG_TAG open banned page")

        authConfig.dataHolder.authMetaInfo = banData.authMetaInfo
        authConfig.signUpRouter.openBanned(banData.banInfo)
    }

    override fun openCheckAccess(vkCheckAccessRequiredData: VkCheckAccessRequiredData) {
        VKCLogger.debug("$LOG_TAG open validate access")

        authConfig.signUpRouter.openCheckAccess(vkCheckAccessRequiredData)
    }

    override fun openEmailRequired(emailRequiredData: VkEmailRequiredData) {
        VKCLogger.debug(
            "$LOG_TAG open email required, domains=${emailRequiredData.domains.joinToString()}," +
                    " domain=${emailRequiredData.domain}, username=${emailRequiredData.username}," +
                    " ads=${emailRequiredData.ads}"
        )
        authConfig.dataHolder.authMetaInfo = emailRequiredData.authMetaInfo
        authConfig.signUpRouter.openEmailRequired(emailRequiredData)
    }

    /**
     * Only two variants are handled here: a login/password entry, opened with true, or a fresh
     * sign-up marked as an extend-token sign-up.
     */
    override fun openExtendToken(extendTokenData: VkExtendTokenData) {
        VKCLogger.debug("$LOG_TAG open extendToken, $extendTokenData")

        when (extendTokenData) {
            VkExtendTokenData.EnterByLoginPassword -> authConfig.signUpRouter.openEnterLoginPassword(true)
            VkExtendTokenData.SignUp -> {
                // The flag is set before openSignUp, so the sign-up screen can already tell it
                // belongs to token extension.
                authConfig.dataHolder.setExtendTokenSignUp(true)
                authConfig.signUpRouter.openSignUp()
            }
        }
    }

    override fun openLoginConfirmation(mode: Int) {
        VKCLogger.debug("$LOG_TAG open login confirmation")
        authConfig.signUpRouter.openLoginConfirmation(mode)
    }

    override fun openMultiAccount(multiAccountData: MultiAccountData) {
        val authRouter = authConfig.signUpRouter
        val userListProvider = AuthLibBridge.authUserSource
        // The flow source is set before the user source is checked, so it is recorded even when
        // the code falls back to the landing page.
        RegistrationStatParamsFactory.setFlowSource(RegistrationStatParamsFactory.AnalyticsFlowSource.MULTIACCOUNT)

        // Without a user source there is nothing to compare, so the multi-account landing opens
        // directly.
        if (userListProvider == null) {
            openLandingFromMultiAccountPage(authRouter)
            return
        }

        // Asks for onlyFirst = true; the size of whatever list comes back is still passed on as
        // the account count.
        userListProvider.loadUsersAsync(context = activity, onlyFirst = true)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribeOnSuccess { userList ->
                when {
                    // Cases are checked in order: a forced landing wins over everything, then an
                    // empty or null list, then a list identical to the one in multiAccountData;
                    // only otherwise do the exchange users open.
                    multiAccountData.forceLanding -> openLandingFromMultiAccountPage(authRouter)
                    userList.isNullOrEmpty() -> openLandingFromMultiAccountPage(authRouter)
                    // For example, loaded magic ids [1, 2] against data ids [1, 2] go to the
                    // landing page, while [2, 1] reach the exchange screen.
                    isSameUserList(userList, multiAccountData) -> openLandingFromMultiAccountPage(authRouter)
                    else -> openExchangeUsersFromMultiAccountPage(authRouter, multiAccountData, userList.size)
                }
            }
            .bindTo(activity)
    }

    override fun openPassport(passportData: VkPassportRouterInfo) {
        VKCLogger.debug("$LOG_TAG open passport")

        authConfig.dataHolder.authMetaInfo = passportData.authMetaInfo
        authConfig.signUpRouter.openPassport(passportData.accessToken, passportData.flowNames)
    }

    override fun openRestore(restoreReason: RestoreReason) {
        VKCLogger.debug("$LOG_TAG open restore")
        authConfig.signUpRouter.openRestore(restoreReason)
    }

    override fun openValidation(data: VkValidateRouterInfo) {
        VKCLogger.debug("$LOG_TAG open validation, $data")
        val authRouter = authConfig.signUpRouter
        when (data) {
            is VkValidateRouterInfo.EnterPhone -> authRouter.openEnterPhone(data.sid, data.validationSid)
            is VkValidateRouterInfo.EnterSmsCode -> {
                // login is passed as null, and the masked phone shown is built from phoneMask by
                // AuthUtils.describe.
                authRouter.openEnterSmsCode(
                    login = null,
                    phone = data.phone,
                    sid = data.sid,
                    validationSid = data.validationSid,
                    maskedPhone = AuthUtils.describe(data.phoneMask),
                    libverifyValidation = data.libverifyValidation
                )
            }
            else -> Unit
        }
    }

    override fun openValidatePhone(validatePhoneData: VkValidatePhoneRouterInfo) {
        VKCLogger.debug("$LOG_TAG open validate phone, libverify=${validatePhoneData.libverifyScreenData != null}, meta=${validatePhoneData.authMetaInfo}")

        // When the passkey screen opens, the method returns before authMetaInfo and validation
        // info are written to dataHolder.
        if (tryOpenPasskeyCheck(validateData = validatePhoneData.verificationScreenData)) return

        authConfig.dataHolder.authMetaInfo = validatePhoneData.authMetaInfo
        authConfig.dataHolder.setValidationInfo(validatePhoneData.validationInfo)

        with(authConfig.signUpRouter) {
            val libVerifyData = validatePhoneData.libverifyScreenData
            // The libverify screen takes precedence whenever its data is present;
            // verificationScreenData is used only when it is absent.
            if (libVerifyData != null) {
                openLibverifyScreen(libVerifyData)
            } else {
                openVerificationScreen(validatePhoneData.verificationScreenData)
            }
        }
    }

    override fun openSuccessVerification(eventData: PhoneValidationPendingEvent) {
        VKCLogger.debug("$LOG_TAG open success verification, $eventData")
        authConfig.signUpRouter.openSuccessVerification(eventData)
    }

    /**
     * Unlike openMultiAccount, this loads the full user list (onlyFirst = false) and reports to
     * the stat sender.
     */
    override fun openUsersOrLanding(showLanding: Boolean, withUsers: Boolean) {
        val authRouter = authConfig.signUpRouter

        val userListProvider = AuthLibBridge.authUserSource
        val analyticsDataSource = AuthLibBridge.statSender

        if (userListProvider != null) {
            userListProvider.loadUsersAsync(context = activity, onlyFirst = false)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribeOnSuccess { usersInfo ->

                    when {
                        usersInfo.isNullOrEmpty() -> openLandingPage(analyticsDataSource, authRouter)
                        else -> openExchangeUsersPage(analyticsDataSource, authRouter, usersInfo.size)
                    }

                    // Runs after the landing or exchange screen is opened, so with showLanding the
                    // login/password screen is opened on top of it, in both the loaded and
                    // no-source branches.
                    if (showLanding) {
                        authRouter.openEnterLoginPassword(true)
                    }
                }
                .bindTo(activity)
        } else {
            openLandingPage(analyticsDataSource, authRouter)
            if (showLanding) {
                authRouter.openEnterLoginPassword(true)
            }
        }
    }

    override fun openPassportPage(passportData: VkPassportRouterInfo) {
        VKCLogger.debug("$LOG_TAG open passport page")
        authConfig.dataHolder.authMetaInfo = passportData.authMetaInfo
        // A null passportPage falls back to the plain passport screen with the same token and flow
        // names.
        when (val passportPage = passportData.passportPage) {
            null -> authConfig.signUpRouter.openPassport(accessToken = passportData.accessToken, flowName = passportData.flowNames)
            else -> authConfig.signUpRouter.openPassportPage(accessToken = passportData.accessToken, flowName = passportData.flowNames, defaultPage = passportPage)
        }
    }

    override fun openVerificationAskNumber(validationData: ValidationDialogMetaInfo) {
        VKCLogger.debug("$LOG_TAG open verification ask number, $validationData")
        authConfig.signUpRouter.openVerificationAskNumber(validationData)
    }

    override fun openValidateEmail(validateEmailData: VerificationScreenData.Email) {
        VKCLogger.debug("$LOG_TAG open validate email")
        authConfig.signUpRouter.openValidateEmail(validateEmailData)
    }

    /**
     * @return true if success
     * */
    private fun tryOpenPasskeyCheck(validateData: VerificationScreenData): Boolean {
        val verificationInfo = validateData.validatePhoneResult ?: return false
        if (verificationInfo.validationType != VkAuthValidatePhoneResult.ValidationType.VALIDATION_TYPE_PASSKEY) return false

        VKCLogger.debug("$LOG_TAG open passkey check")

        // Both the alternative-auth option and the web screen are chosen only by whether an
        // alternative validation type exists, and isPhoneLogin is true only for Phone screen data.
        val info = PasskeyCheckInfo(
            sid = validateData.sid,
            login = validateData.phone.orEmpty(),
            alternativeAuth = PasskeyAlternative.from(verificationInfo.alternativeValidationType == null),
            webAuthScreen = PasskeyWebAuthScreen.from(verificationInfo.alternativeValidationType == null),
            isPhoneLogin = validateData is VerificationScreenData.Phone
        )
        authConfig.signUpRouter.openPasskeyCheck(passkeyCheckInfo = info)
        return true
    }

    /**
     * Проверка на одинаковость двух списков юзеров по айди магических
     */
    private fun isSameUserList(oldUsers: List<AuthUserSource.AuthUserInfo>, multiAccountData: MultiAccountData): Boolean {
        // A size mismatch short-circuits before any ids are mapped.
        if (oldUsers.size != multiAccountData.userMagicIds.size) return false

        val oldUserMagicIds = oldUsers.map { it.magicId }
        return oldUserMagicIds.toList() == multiAccountData.userMagicIds.toList()
    }

    companion object {
        private const val LOG_TAG = "[AuthScreenOpenerDelegate]"

        /**
         * Resets the funnel and notifies the optional stat sender before opening the landing as
         * the main login screen.
         */
        private fun openLandingPage(analyticSource: AuthStatSender?, router: SignUpRouter) {
            VKCLogger.debug("$LOG_TAG open landing")
            RegistrationFunnel.resetAndShowStart()
            analyticSource?.onLandingShown()

            router.openLanding(isMainLoginScreen = true)
        }

        /**
         * Records the number of accounts in the funnel so the exchange screen is tracked with its
         * user count.
         */
        private fun openExchangeUsersPage(analyticSource: AuthStatSender?, router: SignUpRouter, userCount: Int) {
            VKCLogger.debug("$LOG_TAG open exchange users")
            RegistrationFunnel.showStartProceedAs(accountsCnt = userCount)
            analyticSource?.onExchangeUsersShown()

            router.openExchangeUsers()
        }

        /**
         * Unlike openLandingPage, this reports nothing to the stat sender; it only resets the
         * funnel.
         */
        private fun openLandingFromMultiAccountPage(router: SignUpRouter) {
            VKCLogger.debug("$LOG_TAG open landing from MultiAccount")
            RegistrationFunnel.resetAndShowStart()

            router.openLandingFromMultiAccount(isMainLoginScreen = true, canLoginAsOtherAccount = true, fromMultiAccount = true)
        }

        private fun openExchangeUsersFromMultiAccountPage(router: SignUpRouter, multiAccountData: MultiAccountData, userCount: Int) {
            VKCLogger.debug("$LOG_TAG open exchange users from MultiAccount")
            RegistrationFunnel.showStartProceedAs(accountsCnt = userCount)

            router.openExchangeUsersFromMultiAccount(multiAccountData)
        }
    }
}
