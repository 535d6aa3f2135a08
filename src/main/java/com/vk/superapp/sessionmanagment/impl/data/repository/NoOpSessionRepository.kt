package com.vk.superapp.sessionmanagment.impl.data.repository

import com.vk.dto.common.id.UserId
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.repository.SessionRepository

/**
 * The repository of a disabled session storage: it keeps no session.
 */
internal class NoOpSessionRepository : SessionRepository {
    override fun getSessions(): List<SessionInfo> = emptyList()

    override fun getUserId(): UserId = UserId.DEFAULT
}
