package com.vk.superapp.sessionmanagment.api.domain.repository

import com.vk.dto.common.id.UserId
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo

/**
 * The stored sessions and the user they are made as.
 */
interface SessionRepository {
    fun getSessions(): List<SessionInfo>

    /** The current session's user; UserId.DEFAULT when there is none. */
    fun getUserId(): UserId
}
