package com.vk.superapp.multiaccount.api

import com.vk.dto.common.id.UserId

/**
 * One account signed in on this device.
 */
data class MultiAccountUser(val userId: UserId)
