package com.vk.superapp.api.dto.auth

/**
 * A login and password saved on the device.
 */
class VkAuthCredentials(val login: String, val password: String?)
