package com.vk.superapp.api.dto.auth

/** The server's answer to a confirmed code: the session [sid] that the confirmed login goes on in. */
class VkAuthConfirmResponse(val sid: String)
