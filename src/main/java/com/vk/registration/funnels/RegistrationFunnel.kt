/*
 * Maps sign-in and registration UI moments to funnel statistics. Each method picks a screen or
 * event type from the stat scheme, optionally builds a list of field items, and hands them to
 * RegistrationFunnelsTracker. Event methods call the tracker's trackEvent directly, with no thread
 * hop of their own. Most screen methods go through sendScreen, which posts a screen transition to
 * the main thread. Some calls are also wrapped in runIfTrackingEnabled, which checks the tracker's
 * enabled flag only when the posted block runs. Field lists are shared through buildFieldList and
 * createRegistrationFieldItem, and the start methods reset both trackers before they report their
 * first screen.
 */
package com.vk.registration.funnels

import com.vk.registration.funnels.RegistrationFunnelsTracker.sendScreenTransition
import com.vk.registration.funnels.RegistrationFunnelsTracker.trackEvent
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.stat.sak.scheme.SchemeStatSak.RegistrationFieldItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem
import com.vk.stat.sak.scheme.SchemeStatSak.TypeRegistrationItem.EventType
import com.vk.superapp.core.utils.ThreadUtils

/**
 * Holds no state of its own; funnel state lives in RegistrationFunnelsTracker and
 * RegistrationElementsTracker, and the methods here only read it through findFieldItem and
 * findHiddenFieldItem or reset it.
 */
object RegistrationFunnel {

    /**
     * Plain event methods like this one send only an event type with no fields. The call resolves
     * to the imported tracker trackEvent, because this object's own trackEvent takes a Long as its
     * first parameter and so does not match an EventType argument.
     */
    fun trackVerificationCodeErrorAlert() = trackEvent(EventType.ALERT_VERIFICATION_CODE_ERROR)

    fun trackIncorrectName() = trackEvent(EventType.INCORRECT_NAME)

    fun trackContinueVerificationTap() = trackEvent(EventType.CONTINUE_VERIFICATION_TAP)

    /**
     * Unlike its neighbours, this reports a screen rather than an event, so it is posted to the
     * main thread through sendScreen; showUnlinkPhoneSuccessAlert sends the same screen.
     */
    fun trackUnlinkPhoneNumberSuccess() = sendScreen(EventScreen.ALERT_SUCCESS_UNLINK_PHONE_NUMBER)

    fun trackIncorrectPassword() = trackEvent(EventType.INCORRECT_PASSWORD)

    fun trackOpenAccount() = trackEvent(EventType.OPEN_ACCOUNT)

    fun trackInternalServerError() = trackEvent(EventType.INTERNAL_SERVER_ERROR)

    fun trackCommonServerError() = trackEvent(EventType.COMMON_SERVER_ERROR)

    fun trackAuthStart() = trackEvent(EventType.AUTH_START)

    fun trackNumberLinkedError() = trackEvent(EventType.ERROR_NUMBER_LINKED)

    fun trackAvailableAuthWithoutPassword() = trackEvent(EventType.AVAILABLE_AUTH_WITHOUT_PASSWORD)

    fun trackInputNumberInteraction() = trackEvent(EventType.INPUT_NUMBER_INTERACTION)

    /**
     * trackInputEmail, trackInputLogin and trackInputPhone send the same types as
     * onEmailLoginInput, onLoginInput and onPhoneLoginInput further down.
     */
    fun trackInputEmail() = trackEvent(EventType.INPUT_EMAIL)

    fun trackInputLogin() = trackEvent(EventType.INPUT_LOGIN)

    fun trackInputPhone() = trackEvent(EventType.INPUT_PHONE)

    fun trackUserTooYoungError() = trackEvent(EventType.ERROR_USER_IS_TOO_YOUNG)

    fun trackCaptchaRefresh() = trackEvent(EventType.CAPTCHA_REFRESH)

    /**
     * The hidden service names are joined into one OAUTH_NAME value separated by slashes, so ["a",
     * "b"] becomes "a/b" and an empty list sends an empty string.
     */
    fun trackOauthHidden(hiddenServices: List<String>) = trackEvent(
        EventType.OAUTH_HIDDEN, arrayListOf(
            createRegistrationFieldItem(RegistrationFieldItem.Name.OAUTH_NAME, hiddenServices.joinToString("/"))
        )
    )

    /**
     * Reports leaving the switcher for currentScreen, with the selector flag always set. The
     * fields are built against currentScreen, so the code goes out as QR_CODE_ID when that screen
     * is a QR screen. Int?.toString() turns a null appId into the text "null", which is still sent
     * as APP_ID.
     */
    fun trackMultiAccSwitcher(authId: String, appId: Int?, currentScreen: EventScreen) = sendScreenTransition(
        fromScreen = EventScreen.MULTI_ACC_SWITCHER,
        toScreen = currentScreen,
        fields = buildFieldList(authId, currentScreen, appId.toString(), true)
    )

    fun trackServiceLogout() = trackEvent(EventType.SERVICE_LOGOUT)

    fun trackYandexNewNumber() = trackEvent(EventType.YANDEX_NEW_NUMBER)

    fun trackSberNewNumber() = trackEvent(EventType.SBER_NEW_NUMBER)

    fun trackCaptchaSuccess() = trackEvent(EventType.CAPTCHA_SUCCESS)

    /**
     * Passing null as the screen makes buildFieldList name the code AUTH_CODE_ID. A null appId
     * here adds no APP_ID item, unlike the Int? variants, which send "null".
     */
    fun trackUnsafeAuthErrorAlert(authId: String, appId: String?, isSelectorsAvailable: Boolean) =
        trackEvent(TypeRegistrationItem.EventType.ALERT_UNSAFE_AUTH_ERROR, buildFieldList(authId, null, appId, isSelectorsAvailable))

    /**
     * countryId goes out under SELECT_COUNTRY_NAME, the same field that trackSelectCountryDone
     * uses.
     */
    fun trackProceedOtherCountryCode(countryId: String) = trackEvent(
        type = EventType.PROCEED_OTHER_COUNTRY_CODE,
        fields = arrayListOf(
            createRegistrationFieldItem(RegistrationFieldItem.Name.SELECT_COUNTRY_NAME, countryId)
        )
    )

    fun trackSexDetected() = trackEvent(EventType.SEX_DETECTED)

    fun trackRegistrationStart() = trackEvent(EventType.REGISTRATION_START)

    fun trackAuthSubprofile() = trackEvent(EventType.AUTH_SUBPROFILE)

    fun trackSilentAuthInfoObtainError() = trackEvent(EventType.SILENT_AUTH_INFO_OBTAIN_ERROR)

    fun trackAccessTokenProvided() = trackEvent(EventType.ACCESS_TOKEN_PROVIDED)

    fun trackExistingPhoneNumber() = trackEvent(EventType.EXISTING_PHONE_NUMBER)

    fun trackResendSmsCodeFailed() = trackEvent(EventType.RESEND_SMS_CODE_FAILED)

    fun trackUnifiedAccountAllServices() = trackEvent(EventType.UNIFIED_ACCOUNT_ALL_SERVICES)

    /**
     * Fields are built as if on MULTI_ACC_SWITCHER, which is not a QR screen, so authId is sent as
     * AUTH_CODE_ID and the selector item is always present.
     */
    fun trackSwitchAccountTap(authId: String, appId: Int?) = trackEvent(
        EventType.SWITCH_ACCOUNT_TAP,
        buildFieldList(authId, EventScreen.MULTI_ACC_SWITCHER, appId.toString(), true)
    )

    /**
     * Field naming follows the screen being left, not screenTo: going from QR_CODE_ASK_CONFIRM to
     * any screen sends authId as QR_CODE_ID.
     */
    fun trackScreenTransition(
        currentScreen: EventScreen,
        screenTo: EventScreen,
        authId: String,
        appId: Int?
    ) = sendScreenTransition(
        fromScreen = currentScreen,
        toScreen = screenTo,
        fields = buildFieldList(authId, currentScreen, appId.toString(), true)
    )

    fun trackGoogleNewNumber() = trackEvent(EventType.GOOGLE_NEW_NUMBER)

    /**
     * The from screen is fixed to OTHER and the selector flag is off. For authId "a1" and appId 5,
     * the fields are AUTH_CODE_ID=a1 and APP_ID=5.
     */
    fun trackOtherScreenTransition(
        screenTo: EventScreen,
        authId: String,
        appId: Int?
    ) = sendScreenTransition(
        fromScreen = EventScreen.OTHER,
        toScreen = screenTo,
        fields = buildFieldList(authId, EventScreen.OTHER, appId.toString(), false)
    )

    fun trackSendSmsCodeFailed() = trackEvent(EventType.SEND_SMS_CODE_FAILED)

    fun trackVkMailLoginError() = trackEvent(EventType.ERROR_VK_MAIL_LOGIN)

    fun trackSmartLockSavingConfirmed() = trackEvent(
        EventType.SMART_LOCK_SAVING_CONFIRMED
    )

    fun trackPhoneVerificationSuccess() = trackEvent(EventType.PHONE_SUCCESS_VERIFICATION)

    fun trackInvalidRequestError() = trackEvent(EventType.ERROR_INVALID_REQUEST)

    fun trackOneTapEmptyButtonShow() = trackEvent(EventType.ONE_TAP_EMPTY_BUTTON_SHOW)

    fun trackNoAvailableFactorsAlert() = trackEvent(
        type = EventType.ALERT_NO_AVAILABLE_FACTORS,
    )

    /**
     * The caller's list is passed through unchanged; null means the event carries no fields.
     */
    fun trackIncorrectPhoneNumber(fields: ArrayList<RegistrationFieldItem>?) = trackEvent(
        EventType.INCORRECT_PHONE_NUMBER,
        fields
    )

    fun trackChooseAnotherWay() = trackEvent(
        type = EventType.CHOOSE_ANOTHER_WAY,
    )

    fun trackRegistrationEmailNotFound() = trackEvent(EventType.REGISTRATION_EMAIL_NOT_FOUND)

    fun trackVkMailCreatedError() = trackEvent(EventType.ERROR_VK_MAIL_CREATED)

    fun trackVkMailCreated() = trackEvent(EventType.VK_MAIL_CREATED)

    fun trackSmartLockUseSuggest() = trackEvent(
        EventType.SMART_LOCK_USE_SUGGEST
    )

    fun trackSmartLockUseAgreed() = trackEvent(
        EventType.SMART_LOCK_USE_AGREED
    )

    fun trackSelectCountry() = trackEvent(EventType.SELECT_COUNTRY)

    fun trackSmartLockUseCanceled() = trackEvent(
        EventType.SMART_LOCK_USE_CANCELED
    )

    fun trackTinkoffNewNumber() = trackEvent(EventType.TINKOFF_NEW_NUMBER)

    fun trackTokenReloadFromAm() = trackEvent(EventType.TOKEN_RELOAD_FROM_AM)

    fun trackEmailRegDenied() = trackEvent(EventType.EMAIL_REG_DENIED)

    fun trackSmartLockSavingDeclined() = trackEvent(
        EventType.SMART_LOCK_SAVING_DECLINED
    )

    fun trackSmartLockSaveSuggest() = trackEvent(
        EventType.SMART_LOCK_SAVE_SUGGEST
    )

    fun trackPasskeyScreenOpen() = trackEvent(
        EventType.PASSKEY_SCREEN_OPEN
    )

    fun trackEmailRegAllowed() = trackEvent(EventType.EMAIL_REG_ALLOWED)

    fun trackSomethingWentWrongAlert() = trackEvent(EventType.ALERT_SOMETHING_WENT_WRONG)

    fun trackSelectAuthByPhone() = trackEvent(EventType.SELECT_AUTH_BY_PHONE)

    fun trackPasskeyOnlyForPhoneNoStart() = trackEvent(EventType.AUTH_PASSKEY_ONLY_FOR_PHONE_NO_START)

    /**
     * Nothing is sent when the tracker is disabled at the moment the main-thread block runs. The
     * visibility is paired with the CAPTCHA element, turned into fields by toRegistrationFields,
     * and sent as the text "true" or "false".
     */
    fun trackCaptchaEvent(isVisible: Boolean) {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenWithFields(
                EventScreen.CAPTCHA,
                null,
                listOf(TrackingElement.Registration.CAPTCHA to { isVisible.toString() }).toRegistrationFields()
            )
        }
    }

    /**
     * Uses the same field layout as trackUnsafeAuthErrorAlert: AUTH_CODE_ID, then APP_ID only for
     * a non-null appId, then the selector item when isSelectorsAvailable is true.
     */
    fun trackRefreshErrorAlert(authId: String, appId: String?, isSelectorsAvailable: Boolean) =
        trackEvent(
            TypeRegistrationItem.EventType.ALERT_REFRESH_ERROR,
            buildFieldList(authId, null, appId, isSelectorsAvailable)
        )

    fun trackContinueRegAddTap() = trackEvent(EventType.CONTINUE_REG_ADD_TAP)

    fun trackOneTapStartButtonClick() = trackEvent(EventType.ONE_TAP_START_BUTTON_CLICK)

    fun trackInputCodeInteraction() = trackEvent(EventType.INPUT_CODE_INTERACTION)

    fun trackEntryConfirmTap(
        authId: String,
        eventScreen: EventScreen,
        appId: Int?,
        isSelectorAvailable: Boolean
    ) {
        // Only the two confirm screens map to an event; any other screen sends nothing. Both
        // branches build fields the same way, but the QR branch names the code QR_CODE_ID because
        // buildFieldList keys on the screen.
        when (eventScreen) {
            EventScreen.QR_CODE_ASK_CONFIRM -> trackEvent(
                EventType.ENTRY_BY_QR_CODE_CONFIRM_TAP,
                fields = buildFieldList(authId, eventScreen, appId.toString(), isSelectorAvailable)
            )

            EventScreen.ENTRY_ASK_CONFIRM -> trackEvent(
                EventType.ENTRY_CONFIRM_TAP,
                fields = buildFieldList(authId, eventScreen, appId.toString(), isSelectorAvailable)
            )

            else -> {}
        }
    }

    fun trackSelectAuthByPassword() = trackEvent(EventType.SELECT_AUTH_BY_PASSWORD)

    fun trackOneTapStartButtonShow() = trackEvent(EventType.ONE_TAP_START_BUTTON_SHOW)

    fun trackOneTapUserButtonShow() = trackEvent(EventType.ONE_TAP_USER_BUTTON_SHOW)

    fun trackSmsCodeDetected() = trackEvent(EventType.SMS_CODE_DETECTED)

    fun trackOneTapUserButtonClick() = trackEvent(EventType.ONE_TAP_USER_BUTTON_CLICK)

    fun trackOneTapEmptyButtonClick() = trackEvent(EventType.ONE_TAP_EMPTY_BUTTON_CLICK)

    fun trackVerifyAgainTap() = trackEvent(
        type = EventType.VERIFY_AGAIN_TAP,
    )

    fun trackVerifyByAnotherWayTap() = trackEvent(
        type = EventType.VERIFY_BY_ANOTHER_WAY_TAP,
    )

    fun trackSmsAlreadySentAlert() = trackEvent(EventType.ALERT_SMS_ALREADY_SEND)

    fun trackNoUserAccountTap() = trackEvent(EventType.NO_USER_ACCOUNT_TAP)

    fun trackUserNotFound() = trackEvent(EventType.USER_NOT_FOUND)

    fun trackPartialExpandSuccess() = trackEvent(EventType.PARTIAL_EXPAND_SUCCESS)

    fun trackStartPasskeyAgainTap() = trackEvent(EventType.START_PASSKEY_AGAIN_TAP)

    fun trackSelectCountryDone(countryId: String) = trackEvent(
        type = EventType.SELECT_COUNTRY_DONE,
        fields = arrayListOf(
            createRegistrationFieldItem(RegistrationFieldItem.Name.SELECT_COUNTRY_NAME, countryId)
        )
    )

    /**
     * Calls the tracker directly on the calling thread, with no main-thread hop and no enabled
     * check; a null screen is passed through as it is.
     */
    fun reportScreenLoadingFailed(
        screen: EventScreen? = null
    ) {
        RegistrationFunnelsTracker.sendScreenError(screen, null, EventType.SCREEN_LOADING_FAILED)
    }

    /**
     * Pairs a log method and a show method for the same screen. The log method reports immediately
     * through sendScreenWithFields, while the show method posts a screen transition through
     * sendScreen.
     */
    object MultiAccountFunnel {
        /**
         * Logs the MULTI_ACC_ADD_ACCOUNT screen.
         */
        fun logMultiAccAddAccount(
            screenToVerificationMethod: RegistrationFieldItem? = null
        ) {
            // A null item gives a null list rather than an empty one, since toFieldList is only
            // reached through the safe call.
            RegistrationFunnelsTracker.sendScreenWithFields(
                EventScreen.MULTI_ACC_ADD_ACCOUNT,
                null,
                screenToVerificationMethod?.toFieldList()
            )
        }

        /**
         * Screen transition to [EventScreen.MULTI_ACC_ADD_ACCOUNT]
         */
        fun showMultiAccAddAccount(
            screenToVerificationMethod: RegistrationFieldItem? = null
        ) {
            // No from screen is given, so targetScreenFrom stays null.
            sendScreen(
                targetScreen = EventScreen.MULTI_ACC_ADD_ACCOUNT,
                list = screenToVerificationMethod?.toFieldList()
            )
        }
    }

    /**
     * Factor selection funnel.
     */
    object FactorFunnel {
        /**
         * This is the only caller in this object that sets isTargetScreen to true.
         */
        fun showPrimaryFactorChoice() = sendScreen(EventScreen.PRIMARY_FACTOR_CHOICE, isTargetScreen = true)

        fun trackFactorAvailable() = trackEvent(EventType.FACTOR_AVAILABLE)

        fun trackAvailableFactors() = trackEvent(
            type = EventType.AVAILABLE_FACTORS,
        )

        fun trackChooseApp() = trackEvent(
            type = EventType.CHOOSE_APP,
        )

        fun trackChooseCallReset() = trackEvent(
            type = EventType.CHOOSE_CALL_RESET,
        )

        fun trackChooseEcosystemPush() = trackEvent(
            type = EventType.CHOOSE_ECOSYSTEM_PUSH,
        )

        fun trackChooseEmail() = trackEvent(
            type = EventType.CHOOSE_EMAIL,
        )

        fun trackChoosePasskey() = trackEvent(
            type = EventType.CHOOSE_PASSKEY,
        )

        fun trackChooseReserveCode() = trackEvent(
            type = EventType.CHOOSE_RESERVE_CODE,
        )

        fun trackChooseRestore() = trackEvent(
            type = EventType.CHOOSE_RESTORE,
        )

        fun trackChooseSms() = trackEvent(
            type = EventType.CHOOSE_SMS,
        )

        /**
         * Only builds the list; nothing is sent. The single SOURCE item marks the
         * no-available-factors alert.
         */
        fun createNoAvailableFactorsList() = arrayListOf(
            createRegistrationFieldItem(RegistrationFieldItem.Name.SOURCE, "alert_no_available_factors"),
        )

        /**
         * Sends an empty list, whereas logAuthPasswordFlow sends exactly one VERIFICATION_FLOW
         * item for the same screen.
         */
        fun logAuthPasswordFactor() = RegistrationFunnelsTracker.sendScreenWithList(EventScreen.AUTH_PASSWORD, arrayListOf())

        fun logAuthPasswordFlow(verificationFlow: RegistrationFieldItem) = RegistrationFunnelsTracker.sendScreenWithList(
            EventScreen.AUTH_PASSWORD, arrayListOf(verificationFlow)
        )

        /** The flow given by its stat value. */
        fun logAuthPasswordFlow(verificationFlow: String) = logAuthPasswordFlow(
            RegistrationFieldItem(RegistrationFieldItem.Name.VERIFICATION_FLOW, "", verificationFlow, verificationFlow)
        )

        /**
         * Builds, without sending, a SOURCE item that names the primary factor choice.
         */
        fun createPrimaryFactorChoiceItem(): RegistrationFieldItem =
            createRegistrationFieldItem(RegistrationFieldItem.Name.SOURCE, "primary_factor_choice")
    }

    /**
     * appId is a non-null String here, so APP_ID is always present; the selector item is never
     * added.
     */
    fun showScreenWithAuth(eventScreen: EventScreen, authId: String, appId: String) = sendScreen(
        targetScreen = eventScreen,
        list = buildFieldList(authId, eventScreen, appId, false)
    )

    /**
     * Sends through sendScreenWithFields on the calling thread. buildFieldList's default leaves
     * out the selector item, and a null appId leaves out APP_ID.
     */
    fun logScreenWithAuth(eventScreen: EventScreen, authId: String, appId: String?) {
        RegistrationFunnelsTracker.sendScreenWithFields(eventScreen, null, buildFieldList(authId, eventScreen, appId))
    }

    fun showAuthPassword() = sendScreen(EventScreen.AUTH_PASSWORD)

    /**
     * Takes VKC_ACCOUNT_LINK_PASSWORD as the target screen.
     */
    fun showVkcAccountLinkPassword() = sendScreen(EventScreen.VKC_ACCOUNT_LINK_PASSWORD)

    /**
     * Builds the same items buildFieldList would build for ENTRY_ASK_CONFIRM: AUTH_CODE_ID, APP_ID
     * (the text "null" for a null appId), and an empty AVAILABLE_MULTIACC_SELECTOR item only when
     * isMultiAccountAvailable is true.
     */
    fun showEntryAskConfirm(authId: String, appId: Int?, isMultiAccountAvailable: Boolean) {
        sendScreen(
            targetScreen = EventScreen.ENTRY_ASK_CONFIRM,
            list = arrayListOf<RegistrationFieldItem>().apply {
                add(createRegistrationFieldItem(RegistrationFieldItem.Name.AUTH_CODE_ID, authId))
                add(createRegistrationFieldItem(RegistrationFieldItem.Name.APP_ID, appId.toString()))
                if (isMultiAccountAvailable) {
                    add(createRegistrationFieldItem(RegistrationFieldItem.Name.AVAILABLE_MULTIACC_SELECTOR, ""))
                }
            }
        )
    }

    /**
     * Both trackers are reset on the calling thread before sendScreen posts START, so the posted
     * START transition runs after the reset.
     */
    fun resetAndShowStart() {
        RegistrationFunnelsTracker.reset()
        RegistrationElementsTracker.reset()
        sendScreen(EventScreen.START)
    }

    /**
     * Follows the same reset order as resetAndShowStart. The count goes out as text, so 3 accounts
     * sends ACCOUNTS_CNT="3".
     */
    fun showStartProceedAs(accountsCnt: Int) {
        RegistrationFunnelsTracker.reset()
        RegistrationElementsTracker.reset()
        sendScreen(
            EventScreen.START_PROCEED_AS,
            arrayListOf(createRegistrationFieldItem(RegistrationFieldItem.Name.ACCOUNTS_CNT, accountsCnt.toString()))
        )
    }

    /**
     * The enabled check happens inside the posted block, and sendScreen then hands its transition
     * to ThreadUtils.runOnMainThread again.
     */
    fun showContactingSupport() = runIfTrackingEnabled { sendScreen(EventScreen.CONTACTING_SUPPORT) }

    fun showCaptcha() = runIfTrackingEnabled { sendScreen(EventScreen.CAPTCHA) }

    fun showPhoneChangeAccount() = sendScreen(EventScreen.PHONE_CHANGE_ACCOUNT)

    fun showBannedAccount(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.BANNED_ACCOUNT, list) }

    fun showVkidUserConfirmation() = sendScreen(EventScreen.VKID_USER_CONFIRMATION)

    fun showOauthRegistrationPhone() = sendScreen(EventScreen.OAUTH_REGISTRATION_PHONE)

    /**
     * currentScreen serves twice: it decides how the code is named in the fields, and it is the
     * explicit from screen of the transition.
     */
    fun showAuthUnknownErrorAlert(authId: String, currentScreen: EventScreen?, appId: String?, isSelectorsAvailable: Boolean) =
        sendScreen(
            targetScreen = EventScreen.ALERT_AUTH_UNKNOWN_ERROR,
            list = buildFieldList(authId, currentScreen, appId, isSelectorsAvailable),
            targetScreenFrom = currentScreen
        )

    fun showStartWithPhone() = sendScreen(EventScreen.START_WITH_PHONE)

    fun showRegistrationPhone() = sendScreen(EventScreen.REGISTRATION_PHONE)

    fun showSilentAuthMigration() = sendScreen(EventScreen.SILENT_AUTH_MIGRATION)

    fun showHaveAccountCredentials() = runIfTrackingEnabled { sendScreen(EventScreen.HAVE_ACCOUNT_CREDENTIALS) }

    fun showVerificationBusyNumber() = runIfTrackingEnabled { sendScreen(EventScreen.VERIFICATION_BUSY_NUMBER) }

    fun showVerificationAskNumber() = sendScreen(EventScreen.VERIFICATION_ASK_NUMBER)

    fun showVerificationEnterNumber() = runIfTrackingEnabled { sendScreen(EventScreen.VERIFICATION_ENTER_NUMBER) }

    fun showVerificationPasskey() = sendScreen(EventScreen.VERIFICATION_PASSKEY)

    fun showVkMailCreate() = sendScreen(EventScreen.VK_MAIL_CREATE)

    fun showPhoneVerificationSuccessAlert() = sendScreen(EventScreen.ALERT_PHONE_SUCCESS_VERIFICATION)

    fun showUnlinkPhoneSuccessAlert() = sendScreen(EventScreen.ALERT_SUCCESS_UNLINK_PHONE_NUMBER)

    fun onProceedToAlertUnlinkPhoneOpened() = sendScreen(EventScreen.ALERT_UNLINK_PHONE_NUMBER)

    /**
     * Closing the unlink alert reports VERIFICATION_ASK_NUMBER again without naming a from screen,
     * unlike onPhoneRevalidationClosed.
     */
    fun onProceedToAlertUnlinkPhoneClosed() = sendScreen(EventScreen.VERIFICATION_ASK_NUMBER)

    fun onProceedToPhoneRevalidationOpened() = sendScreen(EventScreen.PHONE_CHANGE_ACCOUNT)

    fun onPhoneRevalidationClosed() = sendScreen(EventScreen.VERIFICATION_ASK_NUMBER, targetScreenFrom = EventScreen.PHONE_CHANGE_ACCOUNT)

    /**
     * Sends the same event type as trackSomethingWentWrongAlert.
     */
    fun onPhoneValidationErrorOpened() = trackEvent(EventType.ALERT_SOMETHING_WENT_WRONG)

    /**
     * Resets only RegistrationFunnelsTracker and sends no screen. RegistrationElementsTracker is
     * left as it is, unlike in the start methods.
     */
    fun onValidationServiceLogout() = RegistrationFunnelsTracker.reset()

    fun showPartialSilentExpandPasswordScreen() =
        runIfTrackingEnabled { sendScreen(EventScreen.PARTIAL_SILENT_EXPAND_PASSWORD) }

    fun showPartialExpandEnterPassword() = sendScreen(EventScreen.PARTIAL_EXPAND_ENTER_PASSWORD)

    fun showPassportRestore(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.PASSPORT_RESTORE, list) }

    fun showRestoreAccount(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.RESTORE_ACCOUNT, list) }

    /**
     * Unlike showPassportRestore and showRestoreAccount, this is not wrapped in
     * runIfTrackingEnabled, so no enabled check is made here.
     */
    fun showExtendedRestore(list: ArrayList<RegistrationFieldItem>?) =
        sendScreen(EventScreen.EXTENDED_RESTORE, list)

    fun showLkPassword(list: ArrayList<RegistrationFieldItem>?) =
        sendScreen(EventScreen.LK_PASSWORD, list)

    fun showVerificationPhoneVerify() = sendScreen(EventScreen.VERIFICATION_PHONE_VERIFY)

    fun showUnlinkPhoneNumberAlert() = sendScreen(EventScreen.ALERT_UNLINK_PHONE_NUMBER)

    fun showKeysNotSupportedAlert() = sendScreen(EventScreen.ALERT_KEYS_NOT_SUPPORTED)

    /**
     * REG_ADD_TYPE is "auth" when isAuth is true and "reg" otherwise.
     */
    fun showRegistrationServiceUserAdd(isAuth: Boolean) = sendScreen(
        EventScreen.REGISTRATION_SERVICE_USER_ADD,
        arrayListOf<RegistrationFieldItem>().apply {
            add(
                createRegistrationFieldItem(
                    RegistrationFieldItem.Name.REG_ADD_TYPE,
                    if (isAuth) "auth" else "reg"
                )
            )
        })

    /**
     * appId is an Int?, so a null one is still sent as APP_ID with the text "null";
     * isMultiAccountAvailable decides whether the selector item is added.
     */
    fun showAuthSuccessAlert(
        authId: String,
        currentScreen: EventScreen?,
        appId: Int?,
        isMultiAccountAvailable: Boolean
    ) = sendScreen(
        targetScreen = EventScreen.ALERT_AUTH_SUCCESS,
        list = buildFieldList(authId, currentScreen, appId.toString(), isMultiAccountAvailable),
        targetScreenFrom = currentScreen
    )

    /**
     * Runs [func] on the main thread if funnel tracking is enabled.
     */
    private fun runIfTrackingEnabled(func: () -> Unit) {
        // isEnabled is read when the block runs on the main thread, not at call time, so a change
        // in between decides whether func runs.
        ThreadUtils.runOnMainThread {
            if (RegistrationFunnelsTracker.isEnabled()) {
                func.invoke()
            }
        }
    }

    fun showRegistrationPassword(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.REGISTRATION_PASSWORD, list) }

    fun showRegistrationPasswordAdd(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.REGISTRATION_PASSWORD_ADD, list) }

    fun showRegistrationInfoAboutYourself(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.REGISTRATION_INFO_ABOUT_YOURSELF, list) }

    fun showRegistrationInfoAboutYourselfAdd(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.REGISTRATION_INFO_ABOUT_YOURSELF_ADD, list) }

    fun showRegistrationEmailPassword(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.REGISTRATION_EMAIL_PASSWORD, list) }

    fun showRegistrationExistentAccount(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.REGISTRATION_EXISTENT_ACCOUNT, list) }

    fun showRegistrationExistentAccountNoPassword(list: ArrayList<RegistrationFieldItem>?) =
        runIfTrackingEnabled { sendScreen(EventScreen.REGISTRATION_EXISTENT_ACCOUNT_NO_PASSWORD, list) }

    /**
     * The item order differs from buildFieldList: QR_CODE_SOURCE comes first ("external_camera" or
     * "internal_camera"), then QR_CODE_ID, APP_ID and the optional selector item.
     */
    fun showQrCodeAskConfirm(
        authId: String,
        appId: Int?,
        isExternal: Boolean,
        isMultiAccountAvailable: Boolean
    ) = sendScreen(
        targetScreen = EventScreen.QR_CODE_ASK_CONFIRM,
        list = arrayListOf<RegistrationFieldItem>().apply {
            add(
                createRegistrationFieldItem(
                    RegistrationFieldItem.Name.QR_CODE_SOURCE,
                    if (isExternal) "external_camera" else "internal_camera"
                )
            )
            add(createRegistrationFieldItem(RegistrationFieldItem.Name.QR_CODE_ID, authId))
            add(createRegistrationFieldItem(RegistrationFieldItem.Name.APP_ID, appId.toString()))
            if (isMultiAccountAvailable) {
                add(createRegistrationFieldItem(RegistrationFieldItem.Name.AVAILABLE_MULTIACC_SELECTOR, ""))
            }
        }
    )

    /**
     * Reports the same alert screen as showKeysNotSupportedAlert, but through sendScreenOpen
     * rather than a screen transition.
     */
    fun showKeysNotSupportedAlertAsync() {
        ThreadUtils.runOnMainThread {
            RegistrationFunnelsTracker.sendScreenOpen(EventScreen.ALERT_KEYS_NOT_SUPPORTED, null, null)
        }
    }

    fun showConfirmAuthFailed() = sendScreen(EventScreen.CONFIRM_AUTH_FAILED)

    /**
     * Handles fields and the from screen the same way as showAuthUnknownErrorAlert, here for the
     * flood-control alert.
     */
    fun showAuthFloodControlAlert(
        authId: String,
        currentScreen: EventScreen?,
        appId: String?,
        isSelectorsAvailable: Boolean
    ) = sendScreen(
        targetScreen = EventScreen.ALERT_AUTH_FLOOD_CONTROL_ERROR,
        list = buildFieldList(authId, currentScreen, appId, isSelectorsAvailable),
        targetScreenFrom = currentScreen
    )

    fun trackVkMailSelected() = trackEvent(EventType.VK_MAIL_SELECTED)

    fun showAuthNetworkErrorAlert(
        authId: String,
        currentScreen: EventScreen?,
        appId: String?,
        isSelectorsAvailable: Boolean
    ) = sendScreen(
        targetScreen = EventScreen.ALERT_AUTH_NETWORK_ERROR,
        list = buildFieldList(authId, currentScreen, appId, isSelectorsAvailable),
        targetScreenFrom = currentScreen
    )

    fun showConsentScreen() = runIfTrackingEnabled { sendScreen(EventScreen.CONSENT_SCREEN) }

    /**
     * The value always goes into the fourth constructor argument, with empty strings in the second
     * and third; logAuthPasswordFlow(String) instead fills both the third and the fourth.
     */
    private fun createRegistrationFieldItem(
        name: RegistrationFieldItem.Name,
        value: String
    ) = RegistrationFieldItem(name, "", "", value)

    /**
     * Builds up to three items in a fixed order: the code, APP_ID, then the selector item. For
     * code "c", screen QR_CODE_MAP, a null appId and selectors on, the result is QR_CODE_ID=c and
     * AVAILABLE_MULTIACC_SELECTOR="".
     */
    private fun buildFieldList(
        code: String?,
        screen: EventScreen? = null,
        appId: String? = null,
        isSelectorsAvailable: Boolean = false
    ): ArrayList<RegistrationFieldItem> {
        // Both QR screens name the code QR_CODE_ID; every other screen, and null, names it
        // AUTH_CODE_ID.
        val codeItemName = if (screen == EventScreen.QR_CODE_ASK_CONFIRM)
            RegistrationFieldItem.Name.QR_CODE_ID
        else if (screen == EventScreen.QR_CODE_MAP) RegistrationFieldItem.Name.QR_CODE_ID
        else RegistrationFieldItem.Name.AUTH_CODE_ID

        return arrayListOf<RegistrationFieldItem>().apply {
            // A null code or appId adds no item, so with selectors off the list can be empty.
            code?.let { add(createRegistrationFieldItem(codeItemName, it)) }
            appId?.let { add(createRegistrationFieldItem(RegistrationFieldItem.Name.APP_ID, it)) }
            if (isSelectorsAvailable) {
                add(createRegistrationFieldItem(RegistrationFieldItem.Name.AVAILABLE_MULTIACC_SELECTOR, ""))
            }
        }
    }

    /**
     * Always posts to the main thread before calling sendScreenTransition. When targetScreenFrom
     * is left out, null is passed as the from screen.
     */
    private fun sendScreen(
        targetScreen: EventScreen,
        list: ArrayList<RegistrationFieldItem>? = null,
        targetScreenFrom: EventScreen? = null,
        isTargetScreen: Boolean = false
    ) {
        ThreadUtils.runOnMainThread {
            sendScreenTransition(targetScreenFrom, targetScreen, list, isTargetScreen)
        }
    }

    /**
     * Searches the tracker's current fields and returns the first one with that name, or null when
     * none matches.
     */
    fun findFieldItem(fieldName: RegistrationFieldItem.Name) = RegistrationFunnelsTracker.currentFields().find {
        it.name == fieldName
    }

    /**
     * Runs the same first-match lookup over the tracker's hidden fields.
     */
    fun findHiddenFieldItem(fieldName: RegistrationFieldItem.Name) = RegistrationFunnelsTracker.hiddenFields().find {
        it.name == fieldName
    }

    /**
     * The Silent variant reports the screen through sendScreenOpen, while logLkPassword uses
     * sendScreenEvent for the same screen. Both run only after the main-thread enabled check.
     */
    fun logLkPasswordSilent() {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenOpen(EventScreen.LK_PASSWORD, null)
        }
    }

    fun logLkPassword() {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenEvent(EventScreen.LK_PASSWORD, null)
        }
    }

    fun logSilentExpandPassword() {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenOpen(EventScreen.PARTIAL_SILENT_EXPAND_PASSWORD, null)
        }
    }

    fun logRegistrationEmailPasswordSilent() {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenOpen(EventScreen.REGISTRATION_EMAIL_PASSWORD, null)
        }
    }

    /**
     * Passes NOWHERE_DIALOG as the second screen, where the other log methods pass null.
     */
    fun logBusyNumberWithNowhereDialog() {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenEvent(
                EventScreen.VERIFICATION_BUSY_NUMBER,
                EventScreen.NOWHERE_DIALOG,
            )
        }
    }

    fun logPartialSilentExpandPassword() {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenEvent(EventScreen.PARTIAL_SILENT_EXPAND_PASSWORD, null)
        }
    }

    fun logPartialExpandEnterPassword() {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenEvent(EventScreen.PARTIAL_EXPAND_ENTER_PASSWORD, null)
        }
    }

    fun logRegistrationEmailPassword() {
        runIfTrackingEnabled {
            RegistrationFunnelsTracker.sendScreenEvent(EventScreen.REGISTRATION_EMAIL_PASSWORD, null)
        }
    }

    /**
     * Unlike the log methods above, this and logUnlinkPhoneNumberAlert call the tracker on the
     * calling thread with no enabled check.
     */
    fun logVerificationAskNumber() {
        RegistrationFunnelsTracker.sendScreenEvent(EventScreen.VERIFICATION_ASK_NUMBER, null)
    }

    fun logUnlinkPhoneNumberAlert() {
        RegistrationFunnelsTracker.sendScreenEvent(EventScreen.ALERT_UNLINK_PHONE_NUMBER, null)
    }

    fun logConsentScreen() = runIfTrackingEnabled {
        RegistrationFunnelsTracker.sendScreenEvent(EventScreen.CONSENT_SCREEN, null)
    }

    /**
     * Forwards code as the third argument. With EventType first, this call resolves to the
     * tracker's trackEvent, not to this object's Long-first overload.
     */
    fun trackEventWithCode(
        event: EventType,
        fields: ArrayList<RegistrationFieldItem>?,
        code: Long
    ) = trackEvent(event, fields, code)

    // The login screen's funnel events
    fun onLoginContinue() = trackEvent(EventType.LOGIN_TAP)

    /**
     * onLoginInput, onPhoneLoginInput and onEmailLoginInput reuse the types sent by
     * trackInputLogin, trackInputPhone and trackInputEmail.
     */
    fun onLoginInput() = trackEvent(EventType.INPUT_LOGIN)

    fun onPhoneLoginInput() = trackEvent(EventType.INPUT_PHONE)

    fun onEmailLoginInput() = trackEvent(EventType.INPUT_EMAIL)

    fun onUserNotFound() = trackEvent(EventType.USER_NOT_FOUND)

    /**
     * Sends COMMON_SERVER_ERROR with no code, while onServerError attaches the server's code to
     * the same type.
     */
    fun onLoginError() = trackEvent(EventType.COMMON_SERVER_ERROR)

    /** The server refused a sign-in request with [code]. */
    fun onServerError(code: Long) = RegistrationFunnelsTracker.trackEvent(EventType.COMMON_SERVER_ERROR, null, code)

    /**
     * onCredentialsUsed and onCredentialsDeclined send the same types as trackSmartLockUseAgreed
     * and trackSmartLockUseCanceled.
     */
    fun onCredentialsUsed() = trackEvent(EventType.SMART_LOCK_USE_AGREED)

    fun onCredentialsDeclined() = trackEvent(EventType.SMART_LOCK_USE_CANCELED)

    /**
     * onWithoutPasswordClick and onPasswordAuthStart reuse the types of trackSelectAuthByPhone and
     * trackSelectAuthByPassword.
     */
    fun onWithoutPasswordClick() = trackEvent(EventType.SELECT_AUTH_BY_PHONE)

    fun onPasswordAuthStart() = trackEvent(EventType.SELECT_AUTH_BY_PASSWORD)

    /**
     * The dialog's opening is a screen transition posted through sendScreen, while its closing is
     * an event sent directly.
     */
    fun onPasskeyUnavailableDialogShown() = sendScreen(EventScreen.ALERT_PASSKEY_UNAVAILABLE)

    fun onPasskeyUnavailableDialogClosed() = trackEvent(EventType.ALERT_PASSKEY_UNAVAILABLE_CLOSE)

    // A request failed for a reason other than the server's error
    fun trackUnknownError() = trackEvent(EventType.UNKNOWN_ERROR)

    /**
     * A sign-in's or an account's event about the user [userId], on the funnel's screen. The user comes
     * first, so that the tracker's trackEvent(event, fields, code) called in this object is not this one.
     */
    fun trackEvent(userId: Long, eventType: EventType, fieldItems: List<RegistrationFieldItem>?) =
        RegistrationFunnelsTracker.trackUserEvent(null, eventType, fieldItems, userId)
}
