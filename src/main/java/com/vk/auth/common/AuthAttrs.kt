package com.vk.auth.common

/**
 * Theme attributes of the sign-in screens' colours, by the names the screens use.
 */
object AuthAttrs {
    val unbindButtonAttr = android.R.attr.colorError
    // The password field's backgrounds, wrong and plain
    val e = R.drawable.password_background_error
    val g = R.drawable.password_background

    // The success screen's button backgrounds (drawables)
    val validationButtonBackground = R.drawable.vk_auth_success_button_accent
    val unlinkButtonBackground = R.drawable.vk_auth_success_button_negative
    // A code cell's backgrounds, marked wrong and plain (drawables)
    val editTextHighlighted = R.drawable.password_background_error
    val editTextDefault = R.drawable.password_background
}
