package com.vk.auth.common

/**
 * The sign-in screens' dimensions by the names the screens use.
 */
object DimenRes {
    val logo_size = R.dimen.vk_auth_logo_size
    val small_logo_size = R.dimen.vk_auth_small_logo_size
}
