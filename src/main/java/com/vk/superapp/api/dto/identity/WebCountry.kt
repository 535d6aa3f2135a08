package com.vk.superapp.api.dto.identity

/**
 * A country that an address may name.
 */
data class WebCountry(
    val id: Int,
    val name: String,
    val flagEmoji: String,
    val lowercaseName: String,
    val isSelected: Boolean
)
