/*
 * Maps the phone validation offer's strings to R.string ids, with each field named exactly like
 * its resource. The first four are one alert's title, message, confirm and cancel texts.
 */
package com.vk.auth.common

/** The phone validation offer's strings by the names the screen uses. */
object VkAuthStrings {
    val vk_auth_validation_offer_dialog_alert_title = R.string.vk_auth_validation_offer_dialog_alert_title
    val vk_auth_validation_offer_dialog_alert_message = R.string.vk_auth_validation_offer_dialog_alert_message
    val vk_auth_validation_offer_dialog_alert_confirm = R.string.vk_auth_validation_offer_dialog_alert_confirm
    val vk_auth_validation_offer_dialog_alert_cancel = R.string.vk_auth_validation_offer_dialog_alert_cancel
    val vk_auth_validation_offer_dialog_message = R.string.vk_auth_validation_offer_dialog_message
    val vk_auth_validate_phone_call = R.string.vk_auth_validate_phone_call
    val vk_auth_validation_offer_dialog_call_too = R.string.vk_auth_validation_offer_dialog_call_too
}
