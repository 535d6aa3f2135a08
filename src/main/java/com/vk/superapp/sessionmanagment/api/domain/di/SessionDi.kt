package com.vk.superapp.sessionmanagment.api.domain.di

import com.vk.di.component.AppComponent
import com.vk.superapp.sessionmanagment.api.domain.repository.SessionRepository

/**
 * The application-scope component that hands out the signed-in sessions' repository.
 */
interface SessionDi : AppComponent {
    fun sessionRepository(): SessionRepository

    fun repository(): SessionRepository = sessionRepository()
}
