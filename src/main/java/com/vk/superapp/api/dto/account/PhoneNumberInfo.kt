package com.vk.superapp.api.dto.account

/**
 * The user's phone number with the server's signature over it.
 */
class PhoneNumberInfo(val phoneNumber: String, val sign: String)
