package com.vk.auth.common

/** Theme colours of the sign-in sheets, by the names they use. */
object AuthColor {
    val phone_highlight = android.R.attr.colorAccent
}
