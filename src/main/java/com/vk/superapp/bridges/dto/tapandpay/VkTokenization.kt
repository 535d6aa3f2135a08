package com.vk.superapp.bridges.dto.tapandpay

/** The card networks that a virtual card can be tokenized on. */
enum class VkTokenizationNetworkName { MASTERCARD, VISA, MIR }

/** The card that the issuer pushes to the device's wallet. */
class VkTokenizationCardData(val cardholderName: String, val lastDigits: String, val networkName: VkTokenizationNetworkName)

/** What push provisioning takes: the card and the issuer's one-time secret. */
class VkTokenizationPushData(val card: VkTokenizationCardData, val otpSecretKey: ByteArray)
