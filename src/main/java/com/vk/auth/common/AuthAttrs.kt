package com.vk.auth.common

/**
 * Theme attributes of the sign-in screens' colours, by the names the screens use.
 */
object AuthAttrs {
    val unbindButtonAttr = android.R.attr.colorError
}
