/*
 * Gives twenty-one names for six shared drawables, so many names share one resource id. Four names
 * map to phone, one to close, four to success, two to error, four to warning and six to info.
 */
package com.vk.core.icons.sak.generated

import com.vk.core.ui.R

/**
 * The sign-in and mini-app icons by the names their screens use: a round placeholder per kind
 * (phone, close, success, error, info, warning).
 */
object AuthIcons {
    /**
     * These four names hold the same drawable id, and each is its own property. Pointing one of
     * them at another drawable leaves the other three on the phone icon.
     */
    val _phone_48 = R.drawable.vk_icon_phone
    val phoneIcon = R.drawable.vk_icon_phone
    val phonePermissionIcon = R.drawable.vk_icon_phone
    val deviceIcon = R.drawable.vk_icon_phone
    val closeIcon = R.drawable.vk_icon_close
    val check_circle_outline = R.drawable.vk_icon_success
    val confirmationIcon = R.drawable.vk_icon_success
    val validationSuccessIcon = R.drawable.vk_icon_success
    val unlinkSuccessIcon = R.drawable.vk_icon_success
    val error_outline = R.drawable.vk_icon_error
    val unavailable_account_icon = R.drawable.vk_icon_error
    val alreadyBoundIcon = R.drawable.vk_icon_warning
    val notConfirmedIcon = R.drawable.vk_icon_warning
    val unbindIcon = R.drawable.vk_icon_warning
    val warning = R.drawable.vk_icon_warning
    val info_icon = R.drawable.vk_icon_info
    val ic_invite_friends = R.drawable.vk_icon_info
    val locationIcon = R.drawable.vk_icon_info
    val partnerServiceIcon = R.drawable.vk_icon_info
    val serviceIcon = R.drawable.vk_icon_info
    val termsIcon = R.drawable.vk_icon_info
}
