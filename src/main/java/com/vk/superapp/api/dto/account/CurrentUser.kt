package com.vk.superapp.api.dto.account

import com.vk.dto.common.id.UserId

/** The signed-in user; [firstName] when the host knows it. */
class CurrentUser(val userId: UserId, val firstName: String?)
