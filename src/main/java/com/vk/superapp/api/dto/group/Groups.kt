package com.vk.superapp.api.dto.group

import com.vk.superapp.api.dto.app.AppIntent
import com.vk.superapp.api.dto.app.WebImage

/**
 * A group (community); [closed] is 0 for an open group.
 */
class WebGroup(val id: Long, val name: String, private val closed: Int = 0) {
    fun isClosed(): Boolean = closed != 0
}

/**
 * A group with the user's membership (1 a member) and its photo.
 */
class WebGroupShortInfo(val group: WebGroup, val isMember: Int, val photo: WebImage)

/**
 * Whether the group may message the user, and the intents it may send with.
 */
class MessagesFromGroupStatus(val isAllowed: Boolean, val intents: List<AppIntent>)
