/*
 * Maps each view of the sign-in screens to its generated resource id, and the screens find their
 * views through these fields instead of through R.id directly. Each value is an Int read from
 * R.id. A view renamed in a layout has to be renamed here too, or the build fails on the missing
 * field.
 */
package com.vk.auth.common

/**
 * The sign-in screens' view ids by the names the screens use.
 */
object AuthIds {
    /**
     * Most fields keep the resource's own name. Some do not, as fragment_container for
     * vk_auth_fragment_container or successIcon for success_icon, so a search by one name misses
     * the other.
     */
    val scroll_view = R.id.scroll_view
    val constraint_layout = R.id.constraint_layout
    val title = R.id.title
    val login_password_container = R.id.login_password_container
    val email_or_phone = R.id.email_or_phone
    val vk_password = R.id.vk_password
    val continue_btn = R.id.continue_btn
    val password_container = R.id.password_container
    val incorrect_login_view = R.id.incorrect_login_view
    val login_password_oauth_container = R.id.login_password_oauth_container
    val toolbar = R.id.toolbar
    val logo = R.id.logo
    val fragment_container = R.id.vk_auth_fragment_container
    val progress = R.id.progress
    val oauth_container = R.id.oauth_container
    val restore = R.id.restore
    val help = R.id.help
    val error_text = R.id.error_text
    val another_way = R.id.another_way
    val text = R.id.text
    // The "continue as" screen
    val user_carousel = R.id.user_carousel
    // The found profile's screen
    val need_password_container = R.id.need_password_container
    /**
     * scroll_container is a different id from scroll_view above, and a screen looking up one finds
     * nothing under the other.
     */
    val scroll_container = R.id.scroll_container
    val forget_password = R.id.forget_password
    val existing_profile_error = R.id.existing_profile_error
    val profile_name = R.id.profile_name
    val profile_avatar = R.id.profile_avatar

    // The phone validation's success screen
    val successIcon = R.id.success_icon
    val successTitle = R.id.success_title
    val successSubtitle = R.id.success_subtitle
    val successButton = R.id.success_button

    // The phone screen
    val choose_country = R.id.choose_country
    val phone = R.id.phone
    val terms = R.id.terms
    val privacy = R.id.privacy
    // A code's input cell
    val code_edit_text = R.id.code_edit_text
    // A row of the verification methods' list
    val methodSelectorTypeImage = R.id.method_selector_type_image
    /**
     * The four row ids share the method_selector_type_ prefix of the row layout that
     * AuthLayouts.methodSelectorTypeItem names.
     */
    val methodSelectorTypeTitle = R.id.method_selector_type_title
    val methodSelectorTypeInfo = R.id.method_selector_type_info
    val methodSelectorTypeLayout = R.id.method_selector_type_layout

    // The passkey check screen
    val passkey_failed_attempt_title = R.id.passkey_failed_attempt_title
    val passkey_failed_attempt_subtitle = R.id.passkey_failed_attempt_subtitle
    val passkey_failed_attempt_retry = R.id.passkey_failed_attempt_retry
    val passkey_failed_attempt_alternative = R.id.passkey_failed_attempt_alternative

    // The libverify method selector's panels
    val mobileIdStub = R.id.mobile_id_stub
    val callInTopStub = R.id.call_in_top_stub
    val callInBottomStub = R.id.call_in_bottom_stub
}
