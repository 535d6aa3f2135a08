package ru.evtatia.sdk.two_fa.entryPoint.impl

import ru.evtatia.sdk.two_fa.domain.AuthenticatorRepository
import ru.evtatia.sdk.two_fa.domain.SessionType

interface EntryPointInteractor {
    suspend fun sessions(processId: String): List<SessionType>
}

class EntryPointInteractorImpl(private val repository: AuthenticatorRepository) : EntryPointInteractor {
    override suspend fun sessions(processId: String) = repository.sessions(processId)
}
