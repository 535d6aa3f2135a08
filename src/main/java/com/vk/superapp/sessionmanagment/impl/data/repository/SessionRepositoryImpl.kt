/*
 * Serves sessions and the current user id by passing each call straight to the SessionDataSource,
 * with no caching or transformation in between.
 */
package com.vk.superapp.sessionmanagment.impl.data.repository

import com.vk.api.sdk.utils.SecureInfoStripper
import com.vk.dto.common.id.UserId
import com.vk.superapp.sessionmanagment.api.domain.SessionInfo
import com.vk.superapp.sessionmanagment.api.domain.repository.SessionRepository
import com.vk.superapp.sessionmanagment.api.domain.repository.SessionStateListener
import com.vk.superapp.sessionmanagment.impl.data.source.SessionDataSource
import java.util.concurrent.CopyOnWriteArrayList

internal class SessionRepositoryImpl(
    private val dataSource: SessionDataSource
) : SessionRepository, SessionStateListener {

    private val listeners = CopyOnWriteArrayList<Any>()
    private val observers = CopyOnWriteArrayList<Any>()

    /**
     * This holds a Lazy object rather than a delegated property, so the stripper with these key
     * names is created only when .value is read, under lazy's default synchronized mode.
     */
    private val secureInfoStripper = lazy {
        SecureInfoStripper(
            setOf(
                "webviewAccessToken",
                "webviewRefreshToken",
                "value",
                "exchange_token",
                "exchange_tokens",
                "common_token"
            )
        )
    }

    override fun getSessions(): List<SessionInfo> {
        return dataSource.getSessions()
    }

    override fun getUserId(): UserId {
        return dataSource.getUserId()
    }
}
