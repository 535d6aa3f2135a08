package com.vk.superapp.api.dto.auth

/**
 * A one-time token that lets the sign-in site sign the user in for another app; empty for none.
 */
class ExternalAuthToken(val token: String)
