package com.vk.auth.common

/**
 * The sign-in screens' colour resources by the names the views use.
 */
object AuthColors {
    val countDownNormal = R.color.vk_auth_count_down_normal
    val countDownWarning = R.color.vk_auth_count_down_warning
}
