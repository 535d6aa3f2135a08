package com.vk.auth.validation

/**
 * The change of the account's phone [phone].
 */
class VkChangePhoneRouterInfo(val phone: String)
