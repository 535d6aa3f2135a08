// Stand-in for the 2FA server behind TwoFaComponent: it keeps which sessions each process needs
// (an SMS unless told otherwise), "sends" a fresh code per session and checks the code it is given; the sign-in
// server asks it whether a process passed all its sessions.
package ru.evtatia.sdk.two_fa.stub

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import ru.evtatia.sdk.two_fa.domain.AuthenticatorRepository
import ru.evtatia.sdk.two_fa.domain.SessionType

class TwoFaServer : AuthenticatorRepository {
    private val required = ConcurrentHashMap<String, List<SessionType>>()
    private val codes = ConcurrentHashMap<Pair<String, SessionType>, String>()

    /** The code last sent (by SMS or email, or as the calling number's last digits), as the user would read it. */
    @Volatile var lastSentCode: String? = null
        private set

    /** Sets the sessions a process must pass. */
    fun require(processId: String, vararg sessions: SessionType) {
        required[processId] = sessions.toList()
    }

    override suspend fun sessions(processId: String): List<SessionType> = required[processId] ?: listOf(SessionType.SMS)

    override suspend fun sendCode(processId: String, type: SessionType): Int {
        val length = if (type == SessionType.PHONE_CALL) 4 else 6
        val code = (0 until length).map { Random.nextInt(10) }.joinToString("")
        codes[processId to type] = code
        lastSentCode = code
        return length
    }

    override suspend fun confirm(processId: String, type: SessionType, code: String): Boolean =
        (codes[processId to type] == code && codes.remove(processId to type) != null).also { if (it) confirmed.add(processId to type) }

    private val confirmed = ConcurrentHashMap.newKeySet<Pair<String, SessionType>>()

    fun passed(processId: String): Boolean = (required[processId] ?: listOf(SessionType.SMS)).all { (processId to it) in confirmed }

    companion object {
        val shared = TwoFaServer()
    }
}
