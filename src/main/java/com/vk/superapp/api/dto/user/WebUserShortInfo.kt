package com.vk.superapp.api.dto.user

import com.vk.dto.common.id.UserId

/** The user that a mini app addresses (an app request's receiver). */
class WebUserShortInfo(val userId: UserId)
