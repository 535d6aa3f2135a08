// Stand-in for the sign-in server behind AuthComponent (login, enrollment, registration, password
// recovery, server time and the account API). It keeps accounts and processes in memory on this
// machine and answers each request from what it is sent.
package ru.evtatia.sdk.auth.stub

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.AccountApi
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessAcceptTerms
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessFailure
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSetEmail
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterIdentifier
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterPassword
import ru.evtatia.sdk.auth.api.login.model.LoginProcessFailure
import ru.evtatia.sdk.auth.api.login.model.LoginProcessSuccess
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.ErrorInvalidCredentials
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessEnterPhone
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessEnterEmail
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository

class SignInServer(private val attempts: Int = 3, private val processLifetimeMinutes: Long = 10) :
    LoginRepository, EnrollmentRepository, RegistrationV2Repository, PasswordRecoveryRepository, ServerTimeRepository, AccountApi {

    private class Stored(val account: UserAccount, val password: String)
    private class Login(var account: Stored? = null, var attemptsLeft: Int)

    private val accounts = ConcurrentHashMap<String, Stored>()
    private val logins = ConcurrentHashMap<String, Login>()
    private val tokens = ConcurrentHashMap<String, UserAccount>()

    /** Adds an account that can sign in with the login or its email or phone. */
    fun addAccount(login: String, password: String, email: String? = null, phone: String? = null): UserAccount {
        val stored = Stored(UserAccount(UUID.randomUUID().toString(), login, email, phone), password)
        listOfNotNull(login, email, phone).forEach { accounts[it.lowercase()] = stored }
        return stored.account
    }

    override suspend fun now(): OffsetDateTime = OffsetDateTime.now(ZoneOffset.UTC)

    private fun expireAt() = OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(processLifetimeMinutes)

    private fun newId() = UUID.randomUUID().toString()

    override suspend fun startLogin(): LoginProcess = newId().let { id ->
        logins[id] = Login(attemptsLeft = attempts)
        LoginProcessEnterIdentifier(id, expireAt())
    }

    override suspend fun enterIdentifier(processId: String, identifier: String): LoginProcess {
        val login = logins[processId] ?: return LoginProcessFailure(processId, ErrorContactTechnicalSupport)
        val stored = accounts[identifier.lowercase()]
            ?: return LoginProcessFailure(processId, ErrorInvalidCredentials(login.attemptsLeft))
        login.account = stored
        return LoginProcessEnterPassword(processId, expireAt(), Account(stored.account.uid, stored.account.login))
    }

    override suspend fun enterPassword(processId: String, password: String): LoginProcess {
        val login = logins[processId]
        val stored = login?.account ?: return LoginProcessFailure(processId, ErrorContactTechnicalSupport)
        if (stored.password == password) {
            logins.remove(processId)
            val token = UUID.randomUUID().toString()
            tokens[token] = stored.account
            return LoginProcessSuccess(processId, token)
        }
        login.attemptsLeft--
        if (login.attemptsLeft <= 0) {
            logins.remove(processId)
            return LoginProcessFailure(processId, ErrorContactTechnicalSupport)
        }
        return LoginProcessFailure(processId, ErrorInvalidCredentials(login.attemptsLeft))
    }

    override suspend fun getAccount(host: String, accessToken: String): UserAccount =
        tokens[accessToken] ?: throw IllegalStateException("401 from $host: unknown token")

    private val enrollments = ConcurrentHashMap.newKeySet<String>()

    /** Enrollment starts with the terms; once they are accepted it asks for an email. */
    override suspend fun startEnrollment(): EnrollmentProcess = newId().let { id ->
        enrollments.add(id)
        EnrollmentProcessAcceptTerms(id)
    }

    override suspend fun acceptTerms(processId: String): EnrollmentProcess =
        if (enrollments.remove(processId)) EnrollmentProcessSetEmail(processId, expireAt()) else EnrollmentProcessFailure(processId, ErrorContactTechnicalSupport)

    override suspend fun startRecovery(loginProcessId: String): PasswordRecoveryProcess =
        PasswordRecoveryProcessEnterPhone(loginProcessId, expireAt())

    /** Registration starts by asking for an email, with no accounts to offer yet. */
    override suspend fun startRegistration(): RegistrationProcess = RegistrationProcessEnterEmail(newId())
}
