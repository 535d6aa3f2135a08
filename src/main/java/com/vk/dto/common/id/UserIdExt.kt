package com.vk.dto.common.id

/** Whether the id names someone: [UserId.DEFAULT] (0) names no one. */
fun UserId.isValid(): Boolean = value != 0L

fun Long.toUserId(): UserId = UserId(this)
