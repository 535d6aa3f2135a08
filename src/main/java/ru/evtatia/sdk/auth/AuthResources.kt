/*
 * Collects the auth module's resource ids in one object so callers reach them as properties; every
 * id is a string except topBarResource, which is a drawable.
 */
package ru.evtatia.sdk.auth

/** The string ids the sign-in screens take by name. */
object AuthResources {
    val privacyAgreementBase = R.string.auth_privacy_agreement
    @JvmField val topBarResource = R.drawable.auth_ic_back
    val emailConfirmHelpTitle = R.string.auth_email_confirm_help_title
    val emailConfirmHelpText = R.string.auth_email_confirm_help_text
    val phoneConfirmHelpTitle = R.string.auth_confirmation_help_title
    val phoneConfirmHelpMessage = R.string.auth_confirmation_help_message
    /**
     * These five keep the resource names as their property names.
     */
    val auth_password_create_label = R.string.auth_password_create_label
    val auth_password_create_hint = R.string.auth_password_create_hint
    val auth_password_repeat_label = R.string.auth_password_repeat_label
    val auth_password_repeat_hint = R.string.auth_password_repeat_hint
    val auth_password_mismatch_error = R.string.auth_password_mismatch_error
}
