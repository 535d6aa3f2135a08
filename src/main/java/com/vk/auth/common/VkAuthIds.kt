package com.vk.auth.common

/** The phone validation offer's view ids by the names the screen uses. */
object VkAuthIds {
    val vk_auth_toolbar = R.id.vk_auth_toolbar
    val vk_auth_validation_offer_dialog_message = R.id.vk_auth_validation_offer_dialog_message
    val vk_auth_validation_offer_dialog_call_confirm = R.id.vk_auth_validation_offer_dialog_call_confirm
    val vk_auth_validation_offer_dialog_unknown_call = R.id.vk_auth_validation_offer_dialog_unknown_call
    val vk_auth_validation_offer_dialog_call = R.id.vk_auth_validation_offer_dialog_call
}
