package ru.evtatia.sdk.two_fa.domain

/** The server's second-factor sessions of a process: which ones it wants, sending and checking codes. */
interface AuthenticatorRepository {
    suspend fun sessions(processId: String): List<SessionType>

    /** Sends (or, for a call, places) the code; answers its length. */
    suspend fun sendCode(processId: String, type: SessionType): Int

    suspend fun confirm(processId: String, type: SessionType, code: String): Boolean
}

/** Sends and checks the code of one kind of session. */
open class SessionInteractor(private val repository: AuthenticatorRepository, val type: SessionType) {
    suspend fun send(processId: String): Int = repository.sendCode(processId, type)

    suspend fun confirm(processId: String, code: String): Boolean = repository.confirm(processId, type, code)
}
