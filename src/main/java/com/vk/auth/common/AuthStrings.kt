/*
 * Maps each string of the sign-in screens to its generated resource id, grouped by the screen or
 * sheet that shows it. Each value is an Int from R.string. The text itself and any format
 * arguments live in the string resources, so a field here says nothing about what a caller must
 * pass. Several resources are reachable under more than one name, here or in other objects.
 */
package com.vk.auth.common

/**
 * The sign-in screens' strings by the names the screens use.
 */
object AuthStrings {
    val forget_password = R.string.vk_auth_forget_password
    val incorrect_login_message = R.string.vk_auth_incorrect_login_message
    val incorrect_login_reset = R.string.vk_auth_incorrect_login_reset
    val confirm_dialog_message = R.string.vk_auth_confirm_dialog_message
    val confirm_dialog_confirm = R.string.vk_auth_confirm_dialog_confirm
    val confirm_dialog_deny = R.string.vk_auth_confirm_dialog_deny
    /**
     * networkErrorMessage and defaultErrorMessage point at the same resources as
     * ClientStrings.vkAuthLoadNetworkError and ClientStrings.vkAuthError. Editing either resource
     * changes the text under both names.
     */
    val networkErrorMessage = R.string.vk_auth_network_error
    val defaultErrorMessage = R.string.vk_auth_default_error
    /**
     * The confirmation texts come as a subtitle plus a success title, message and button. The
     * unbind fields below repeat that title, message and button set for an unbound phone.
     */
    val confirmationSubtitle = R.string.vk_auth_confirmation_subtitle
    val confirmationSuccessTitle = R.string.vk_auth_confirmation_success_title
    val confirmationSuccessMessage = R.string.vk_auth_confirmation_success_message
    val confirmationSuccessButton = R.string.vk_auth_confirmation_success_button
    val unbindSuccessTitle = R.string.vk_auth_unbind_success_title
    val unbindSuccessMessage = R.string.vk_auth_unbind_success_message
    val unbindSuccessButton = R.string.vk_auth_unbind_success_button
    val phoneValidationProgress = R.string.vk_auth_phone_validation_progress
    val phoneValidationContinue = R.string.vk_auth_phone_validation_continue
    val phoneValidationLater = R.string.vk_auth_phone_validation_later
    val phoneValidationChange = R.string.vk_auth_phone_validation_change
    val phoneValidationUnlink = R.string.vk_auth_phone_validation_unlink
    val phoneValidationUnlinkTitle = R.string.vk_auth_phone_validation_unlink_title
    /**
     * These four make up one passkey dialog: a title, a message, a close button and a restore
     * button.
     */
    val passkeyUnavailableTitle = R.string.vk_auth_passkey_unavailable_title
    val passkeyUnavailableMessage = R.string.vk_auth_passkey_unavailable_message
    val passkeyUnavailableClose = R.string.vk_auth_passkey_unavailable_close
    val passkeyUnavailableRestore = R.string.vk_auth_passkey_unavailable_restore
    val emptyLoginError = R.string.vk_auth_empty_login_error
    val userNotFoundError = R.string.vk_auth_user_not_found_error
    val restoreError = R.string.vk_auth_restore_error
    val useSavedCredentials = R.string.vk_auth_use_saved_credentials
    val passwordForPhone = R.string.vk_auth_password_for_phone
    val passwordForEmail = R.string.vk_auth_password_for_email

    /**
     * oauthError sits outside the groups below, and nothing in this object ties it to one screen.
     */
    val oauthError = R.string.vk_auth_oauth_error

    // The sheet of an unconfirmed Gosuslugi account
    val esiaNotConfirmedTitle = R.string.vk_auth_esia_not_confirmed_title
    val esiaNotConfirmedMessage = R.string.vk_auth_esia_not_confirmed_message
    val esiaNotConfirmedHelpButton = R.string.vk_auth_esia_not_confirmed_help
    /**
     * The positive button of this sheet maps to the enter_phone resource, not to one named after
     * confirming.
     */
    val esiaNotConfirmedPositiveButton = R.string.vk_auth_esia_not_confirmed_enter_phone

    // The auth observer's messages
    val fallbackErrorMessage = R.string.vk_auth_fallback_error
    val emptyAnswerMessage = R.string.vk_auth_empty_answer_error
    val unknownAuthErrorMessage = R.string.vk_auth_unknown_auth_error
    val wrongOtpMessage = R.string.vk_auth_wrong_otp
    val commonErrorMessage = R.string.vk_auth_common_error
    // The "continue as" screen
    val continue_as_user = R.string.vk_auth_carousel_button_text_with_name
    val remove_account_title = R.string.vk_auth_remove_account_title
    val remove_account_message = R.string.vk_auth_remove_account_message
    val remove_account_confirm = R.string.vk_auth_remove_account_confirm
    val remove_account_cancel = R.string.vk_auth_remove_account_cancel
    // The found profile's screen
    val existing_profile_need_password_title = R.string.vk_auth_existing_profile_need_password_title
    /**
     * password_error is the vk_auth_wrong_password resource, listed under the found profile's
     * screen.
     */
    val password_error = R.string.vk_auth_wrong_password

    // The QR sign-in's confirmation sheet
    val authTitle = R.string.vk_modal_auth_title
    val errorTitle = R.string.vk_modal_auth_error_title
    val errorMessage = R.string.vk_modal_auth_error_message
    val errorButton = R.string.vk_modal_auth_error_button
    val retryButton = R.string.vk_modal_auth_retry
    val cancelButton = R.string.vk_modal_auth_cancel

    // The phone validation's success screen
    val phoneValidationSuccessTitle = R.string.vk_auth_phone_validation_success_title
    val phoneValidationSuccessSubtitle = R.string.vk_auth_phone_validation_success_subtitle
    val phoneValidationSuccessButton = R.string.vk_auth_phone_validation_success_button
    val phoneUnlinkSuccessTitle = R.string.vk_auth_phone_unlink_success_title
    val phoneUnlinkSuccessSubtitle = R.string.vk_auth_phone_unlink_success_subtitle
    val phoneUnlinkSuccessButton = R.string.vk_auth_phone_unlink_success_button

    // The already-bound and unavailable-account sheets
    val alreadyBoundMessage = R.string.vk_auth_already_bound_message
    val anotherPhoneButton = R.string.vk_auth_another_phone
    val loginButton = R.string.vk_auth_login_or_sign_up
    /**
     * The unavailable-account sheet has a positive button that restores, a neutral button for
     * another phone, and a separate info text.
     */
    val unavailable_account_title = R.string.vk_auth_unavailable_account_title
    val unavailable_account_message = R.string.vk_auth_unavailable_account_message
    val unavailable_account_positive_button = R.string.vk_auth_unavailable_account_restore
    val unavailable_account_neutral_button = R.string.vk_auth_unavailable_account_other_phone
    val unavailable_account_info = R.string.vk_auth_unavailable_account_info

    // The phone screen
    val restoreErrorTitle = R.string.vk_auth_restore_error_title
    val restoreErrorAction = R.string.vk_auth_restore_error_action
    val restoreErrorRetryAction = R.string.vk_auth_restore_error_retry
    val enterPhoneRetry = R.string.vk_auth_enter_phone_retry
    val chooseCountry = R.string.vk_auth_choose_country

    // The ESIA-already-bound and phone-confirmation sheets
    val esiaAlreadyBoundTitle = R.string.vk_auth_esia_already_bound_title
    val esiaAlreadyBoundMessage = R.string.vk_auth_esia_already_bound_message
    val esiaAlreadyBoundPositiveButton = R.string.vk_auth_esia_already_bound_sign_in
    val esiaAlreadyBoundNegativeButton = R.string.vk_auth_esia_already_bound_other_phone
    val phoneConfirmationTitle = R.string.vk_auth_phone_confirmation_title
    val phoneConfirmationMessage = R.string.vk_auth_phone_confirmation_message
    val phoneConfirmationPositiveButton = R.string.vk_auth_phone_confirmation_confirm
    val okButton = R.string.vk_auth_ok

    // The login confirmation's details
    val loginConfirmationDevice = R.string.vk_auth_login_confirmation_device
    val loginConfirmationPlace = R.string.vk_auth_login_confirmation_place
    val loginConfirmationTime = R.string.vk_auth_login_confirmation_time

    // The wait before a verification method may be chosen again
    val methodSelectorTypeTimer = R.string.vk_auth_method_selector_type_timer
    val methodSelectorTypeTimerTalkback = R.string.vk_auth_method_selector_type_timer_talkback

    // The libverify method selector's permission request
    val callPermissionTitle = R.string.vk_auth_call_permission_title
    val callPermissionSubtitle = R.string.vk_auth_call_permission_subtitle
    val permissionPositiveButton = R.string.vk_auth_permission_allow
    val permissionNegativeButton = R.string.vk_auth_permission_deny
    val permissionRationale = R.string.vk_auth_permission_rationale
}
