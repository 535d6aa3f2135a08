package com.vk.auth.common

/** The phone validation offer's layout by the name the screen uses. */
object VkAuthLayouts {
    val vk_auth_fragment_validation_offer = R.layout.vk_auth_fragment_validation_offer
}
