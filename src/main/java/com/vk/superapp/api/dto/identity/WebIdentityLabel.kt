package com.vk.superapp.api.dto.identity

/**
 * A label of a personal card entry (home, work…); id 0 is a label the user typed.
 */
data class WebIdentityLabel(val id: Int, val name: String)
