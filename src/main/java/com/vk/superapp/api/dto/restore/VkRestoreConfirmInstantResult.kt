package com.vk.superapp.api.dto.restore

/** The owner's answer to a sign-in from another device: taken, or the sign-in was already answered. */
enum class VkRestoreConfirmInstantResult { SUCCESS, ALREADY_CONFIRMED }
