package com.vk.superapp.api.dto.auth

/**
 * A phone confirmation started in session [sid]: a code of [codeLength] digits went to the phone.
 */
class VkAuthValidatePhoneResult(val sid: String, val codeLength: Int)
