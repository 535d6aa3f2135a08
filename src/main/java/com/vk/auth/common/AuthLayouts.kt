package com.vk.auth.common

/**
 * The sign-in screens' layouts by the names the screens use.
 */
object AuthLayouts {
    val fragment_enter_login_password = R.layout.vk_auth_fragment_enter_login_password
    val activity_default = R.layout.vk_auth_activity_default
    val fragment_enter_login = R.layout.vk_auth_fragment_enter_login
    val fragment_fullscreen_password = R.layout.vk_auth_fragment_fullscreen_password
    val enter_password_progress_bar = R.layout.vk_auth_enter_password_progress_bar

    val user_carousel = R.layout.vk_auth_user_carousel
    // The "continue as" screen is the profile carousel
    val fragment_profile_carousel = R.layout.vk_auth_fragment_exchange_login
    val existing_profile_need_password = R.layout.vk_auth_existing_profile_need_password

    val phoneValidationSuccess = R.layout.vk_auth_phone_validation_success

    // The phone screen
    val fragment_enter_phone = R.layout.vk_auth_fragment_enter_phone
    // A code's input cell
    val checkEditTextItem = R.layout.vk_auth_check_edit_text_item
    // A row of the verification methods' list
    val methodSelectorTypeItem = R.layout.vk_auth_method_selector_type_item
    // The passkey check screen
    val passkey_check_fragment = R.layout.vk_auth_passkey_check_fragment
}
