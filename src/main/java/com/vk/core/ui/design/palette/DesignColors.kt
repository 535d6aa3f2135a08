package com.vk.core.ui.design.palette

/**
 * Theme attributes of the shared colours.
 */
object DesignColors {
    val accent = android.R.attr.colorAccent
    val iconTint = android.R.attr.textColorSecondary
    val textPrimary = android.R.attr.textColorPrimary
    val confirmationIconColor = android.R.attr.colorAccent
    val unbindIconColor = android.R.attr.colorError
    val closeIconColor = android.R.attr.textColorSecondary
    val icon_positive = android.R.attr.colorAccent
    val icon_negative = android.R.attr.colorError
    val background_accent = android.R.attr.colorAccent
    val icon_on_accent = android.R.attr.textColorPrimaryInverse
    // The success screen's icon tints
    val validationSuccessTint = android.R.attr.colorAccent
    val unlinkSuccessTint = android.R.attr.colorError

    // The unavailable-account sheet's icons
    val unavailable_icon_tint = android.R.attr.colorError
    val info_icon_tint = android.R.attr.textColorSecondary

    // The close and phone icons of the ESIA and phone-confirmation sheets
    val closeIconTint = android.R.attr.textColorSecondary
    val phoneIconTint = android.R.attr.colorAccent
}
