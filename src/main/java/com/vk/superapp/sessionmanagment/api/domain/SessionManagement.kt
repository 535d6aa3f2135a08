package com.vk.superapp.sessionmanagment.api.domain

import com.vk.superapp.sessionmanagment.api.domain.interactor.SessionStatInteractor
import com.vk.superapp.sessionmanagment.api.domain.repository.SessionRepository

/**
 * The session storage as SessionManagementImpl builds it: the repositories of the signed-in and the anonymous
 * sessions, and where the storage's events go.
 */
class SessionManagement(
    val authSessionRepository: SessionRepository,
    val anonymousSessionRepository: SessionRepository,
    val sessionStatInteractor: SessionStatInteractor
)
