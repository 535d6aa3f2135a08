package com.vk.superapp.api.dto.auth

/**
 * The user an exchange sign-in offers: first name, avatar, exchange token, and the title to show.
 */
class RationaleDialogArgs(val firstName: String, val avatar: String?, val accessToken: String, val title: String)
