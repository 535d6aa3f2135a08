// Stand-in for the sign-in server behind AuthComponent (login, social sign-in, enrollment, registration,
// password recovery, server time, QR sign-in confirmation, the account API and the account changes: email, phone,
// password, nickname and social-account links). It keeps accounts and processes in memory on this machine and
// answers each request from what it is sent; a social provider's code and a second factor it checks with the
// provider's and the 2FA server's stand-ins that the app talks to. One server serves the whole process (shared).
package ru.evtatia.sdk.auth.stub

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.EmailChangeRepository
import ru.evtatia.sdk.auth.api.account.PasswordChangeRepository
import ru.evtatia.sdk.auth.api.account.PhoneChangeRepository
import ru.evtatia.sdk.auth.api.account.model.*
import ru.evtatia.sdk.auth.api.account.socialAccount.SocialAccountApi
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.di.AccountApi
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessAcceptTerms
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessFailure
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSetEmail
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.login.model.LoginProcessChooseAccount
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterIdentifier
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterPassword
import ru.evtatia.sdk.auth.api.login.model.LoginProcessFailure
import ru.evtatia.sdk.auth.api.login.model.LoginProcessSuccess
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.ErrorInvalidCredentials
import ru.evtatia.sdk.auth.api.model.ErrorInvalidOauthSecret
import ru.evtatia.sdk.auth.api.signIn.SignInApi
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessEnterPhone
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessEnterEmail
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessSuccess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessSetPassword
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessFailure
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSuccess
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSetPhone
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSetPassword
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessConfirmPhone
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessConfirmEmail
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessAcquireAuthorization
import ru.evtatia.sdk.auth.api.model.ErrorOauthAccountNotConnected
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessChooseAccount
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessConfirmEmail
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessConfirmPhone
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessFailure
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessSetPassword
import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcessSuccess
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity
import ru.evtatia.sdk.auth.socialAccounts.esia.stub.EsiaStandIn
import ru.evtatia.sdk.auth.socialAccounts.sberId.SberIdActivity
import ru.evtatia.sdk.auth.socialAccounts.sberId.stub.SberIdStandIn
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdActivity
import ru.evtatia.sdk.auth.socialAccounts.vkId.stub.VkIdStandIn
import ru.evtatia.sdk.two_fa.EvtaTiaTwoFa
import ru.evtatia.sdk.two_fa.stub.TwoFaServer

class SignInServer(private val attempts: Int = 3, private val processLifetimeMinutes: Long = 10) :
    LoginRepository, EnrollmentRepository, RegistrationV2Repository, ServerTimeRepository, AccountApi, SignInApi {

    /** An account: its password, the provider users linked to it, whether a sign-in needs its second factor. */
    private class Stored(var account: UserAccount, var password: String, val secondFactor: Boolean, val linked: MutableMap<OauthServiceProvider, String> = mutableMapOf())
    private class Login(var account: Stored? = null, var attemptsLeft: Int)

    private val accounts = ConcurrentHashMap<String, Stored>()
    private val sharing = ConcurrentHashMap<String, MutableList<Stored>>()
    private val logins = ConcurrentHashMap<String, Login>()
    private val tokens = ConcurrentHashMap<String, UserAccount>()

    /** Adds an account that can sign in with the login or its email or phone; [secondFactor] marks it as needing 2FA. */
    fun addAccount(login: String, password: String, email: String? = null, phone: String? = null, secondFactor: Boolean = false): UserAccount {
        val stored = Stored(UserAccount(UUID.randomUUID().toString(), login, email, phone), password, secondFactor)
        listOfNotNull(login, email, phone).forEach { accounts[it.lowercase()] = stored; sharing.getOrPut(it.lowercase()) { mutableListOf() }.add(stored) }
        return stored.account
    }

    override suspend fun now(): OffsetDateTime = OffsetDateTime.now(ZoneOffset.UTC)

    private fun expireAt() = OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(processLifetimeMinutes)

    private fun newId() = UUID.randomUUID().toString()

    override suspend fun startLogin(oauthProcessId: String?): LoginProcess = newId().let { id ->
        logins[id] = Login(attemptsLeft = attempts)
        oauthProcessId?.let { oauthOf[it] }?.let { oauthOf[id] = it }
        LoginProcessEnterIdentifier(id, expireAt())
    }

    /** The social provider's user each process signs in for, until an account is linked to it. */
    private val oauthOf = ConcurrentHashMap<String, Pair<OauthServiceProvider, String>>()

    /** The user a provider's code stands for, as the provider the app signs in with answers; each code once. */
    private fun providerUser(provider: OauthServiceProvider, code: String): String? = when (provider) {
        OauthServiceProvider.VK -> (VkIdActivity.service as? VkIdStandIn)?.redeem(code)
        OauthServiceProvider.ESIA -> (EsiaActivity.service as? EsiaStandIn)?.redeem(code)
        OauthServiceProvider.SBER -> (SberIdActivity.service as? SberIdStandIn)?.redeem(code)
    }

    /** Links a provider's user to an account unless another account has it; answers whether it is linked. */
    private fun link(stored: Stored, provider: OauthServiceProvider, user: String): BindSocialAccountResult {
        val free = accounts.values.none { it !== stored && it.linked[provider] == user }
        if (free) stored.linked[provider] = user
        return BindSocialAccountResult(provider, free)
    }

    /** The account linked to the provider's user signs in; an unknown user's process waits to be linked. */
    override suspend fun startOauthLogin(provider: OauthServiceProvider, code: String): LoginProcess {
        val id = newId()
        val user = providerUser(provider, code) ?: return LoginProcessFailure(id, ErrorInvalidOauthSecret)
        val stored = accounts.values.firstOrNull { it.linked[provider] == user }
        if (stored == null) {
            oauthOf[id] = provider to user
            return LoginProcessFailure(id, ErrorOauthAccountNotConnected)
        }
        return LoginProcessSuccess(id, tokenFor(stored.account))
    }

    override suspend fun enterIdentifier(processId: String, identifier: String): LoginProcess {
        val login = logins[processId] ?: return LoginProcessFailure(processId, ErrorContactTechnicalSupport)
        val stored = accounts[identifier.lowercase()]
            ?: return LoginProcessFailure(processId, ErrorInvalidCredentials(login.attemptsLeft))
        // A phone that several accounts share: the user picks one.
        sharing[identifier.lowercase()]?.takeIf { it.size > 1 }?.let { shared ->
            return LoginProcessChooseAccount(processId, expireAt(), shared.map { Account(it.account.uid, it.account.login) })
        }
        login.account = stored
        return LoginProcessEnterPassword(processId, expireAt(), Account(stored.account.uid, stored.account.login))
    }

    override suspend fun enterPassword(processId: String, password: String): LoginProcess {
        val login = logins[processId]
        val stored = login?.account ?: return LoginProcessFailure(processId, ErrorContactTechnicalSupport)
        if (stored.password == password) {
            logins.remove(processId)
            val linked = oauthOf.remove(processId)?.let { (provider, user) -> link(stored, provider, user) }
            return LoginProcessSuccess(processId, tokenFor(stored.account), linked)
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

    override suspend fun setNickname(host: String, accessToken: String, nickname: String): UserAccount =
        update(stored(accessToken)) { it.account = it.account.copy(login = nickname) }

    private fun stored(accessToken: String): Stored {
        val uid = tokens[accessToken]?.uid ?: throw IllegalStateException("401: unknown token")
        return accounts.values.first { it.account.uid == uid }
    }

    /** Changes a stored account; its new login, email and phone sign in, and its tokens read the change. */
    private fun update(stored: Stored, change: (Stored) -> Unit): UserAccount {
        change(stored)
        listOfNotNull(stored.account.login, stored.account.email, stored.account.phone).forEach { accounts[it.lowercase()] = stored }
        tokens.replaceAll { _, account -> if (account.uid == stored.account.uid) stored.account else account }
        return stored.account
    }

    /** One account change under way: whose account, what is being set, the code sent for it, and its password attempts left. */
    private inner class Change(val stored: Stored, var value: String? = null, var code: String? = null, var checked: Boolean = false, var attemptsLeft: Int = attempts)
    private val changes = ConcurrentHashMap<String, Change>()

    /** A wrong current password counts down the change's attempts as a login's does; the last one ends the change. */
    private fun wrongPassword(processId: String, change: Change) =
        if (--change.attemptsLeft > 0) ErrorInvalidCredentials(change.attemptsLeft) else ErrorContactTechnicalSupport.also { changes.remove(processId) }

    private fun sendCode(change: Change): Int = Enrollment().let { send(it); change.code = it.code; it.code!!.length }

    /** Email change: the new email, then the code sent to it. */
    val emailChanges = object : EmailChangeRepository {
        override suspend fun startEmailChange(accessToken: String) = newId().let { id ->
            changes[id] = Change(stored(accessToken)); ChangeEmailSetEmail(id, expireAt())
        }
        override suspend fun setEmail(processId: String, email: String): ChangeEmailProcess {
            val change = changes[processId] ?: return ChangeEmailFailure(processId, ErrorContactTechnicalSupport)
            if (!email.contains('@') || accounts.containsKey(email.lowercase())) return ChangeEmailFailure(processId, ErrorContactTechnicalSupport)
            change.value = email
            return ChangeEmailConfirmEmail(processId, expireAt(), email, now().plusMinutes(1), sendCode(change))
        }
        override suspend fun confirmEmail(processId: String, secret: String): ChangeEmailProcess {
            val change = changes[processId]?.takeIf { it.code == secret && it.value != null } ?: return ChangeEmailFailure(processId, ErrorContactTechnicalSupport)
            changes.remove(processId)
            return ChangeEmailSuccess(processId, update(change.stored) { it.account = it.account.copy(email = change.value) })
        }
        override suspend fun enterPassword(processId: String, password: String): ChangeEmailProcess =
            changes[processId]?.let { if (it.stored.password == password) ChangeEmailSetEmail(processId, expireAt()) else ChangeEmailFailure(processId, wrongPassword(processId, it)) }
                ?: ChangeEmailFailure(processId, ErrorContactTechnicalSupport)
    }

    /** Phone change: the new phone, then the code sent to it by SMS. */
    val phoneChanges = object : PhoneChangeRepository {
        override suspend fun startPhoneChange(accessToken: String) = newId().let { id ->
            changes[id] = Change(stored(accessToken)); ChangePhoneSetPhone(id, expireAt(), countryCallingCodes)
        }
        override suspend fun setPhone(processId: String, phone: String): ChangePhoneProcess {
            val change = changes[processId] ?: return ChangePhoneFailure(processId, ErrorContactTechnicalSupport)
            change.value = phone
            return ChangePhoneConfirmPhone(processId, expireAt(), phone, now().plusMinutes(1), sendCode(change))
        }
        override suspend fun confirmPhone(processId: String, secret: String): ChangePhoneProcess {
            val change = changes[processId]?.takeIf { it.code == secret && it.value != null } ?: return ChangePhoneFailure(processId, ErrorContactTechnicalSupport)
            changes.remove(processId)
            return ChangePhoneSuccess(processId, update(change.stored) { it.account = it.account.copy(phone = change.value) })
        }
    }

    /** Password change: the current password, then the new one. */
    val passwordChanges = object : PasswordChangeRepository {
        override suspend fun startPasswordChange(accessToken: String) = newId().let { id ->
            changes[id] = Change(stored(accessToken)); ChangePasswordEnterPassword(id, expireAt())
        }
        override suspend fun enterPassword(processId: String, password: String): ChangePasswordProcess {
            val change = changes[processId] ?: return ChangePasswordFailure(processId, ErrorContactTechnicalSupport)
            if (change.stored.password != password) return ChangePasswordFailure(processId, wrongPassword(processId, change))
            change.checked = true
            return ChangePasswordSetPassword(processId, expireAt())
        }
        override suspend fun setPassword(processId: String, password: String): ChangePasswordProcess {
            val change = changes.remove(processId)?.takeIf { it.checked } ?: return ChangePasswordFailure(processId, ErrorContactTechnicalSupport)
            change.stored.password = password
            return ChangePasswordSuccess(processId)
        }
    }

    /** QR sign-ins another device started, waiting for the signed-in user's confirmation. */
    private val qrSignIns = ConcurrentHashMap.newKeySet<String>()

    /** Starts a QR sign-in as the other device does; the id is what its QR code carries. */
    fun startQrSignIn(): String = newId().also { qrSignIns.add(it) }

    override suspend fun confirmQrSignIn(accessToken: String, processId: String) = when {
        !tokens.containsKey(accessToken) -> ErrorInvalidOauthSecret
        !qrSignIns.remove(processId) -> ErrorContactTechnicalSupport
        else -> null
    }

    /** The social accounts linked to the token's account. */
    val socialAccounts = object : SocialAccountApi {
        override suspend fun linkedAccounts(accessToken: String) = stored(accessToken).linked.keys.toSet()
        override suspend fun bind(accessToken: String, provider: OauthServiceProvider, code: String) = stored(accessToken).let { stored ->
            providerUser(provider, code)?.let { link(stored, provider, it) } ?: BindSocialAccountResult(provider, false)
        }
        override suspend fun unbind(accessToken: String, provider: OauthServiceProvider) = BindSocialAccountResult(provider, stored(accessToken).linked.remove(provider) == null)
    }

    private val enrollments = ConcurrentHashMap.newKeySet<String>()

    /** What an enrollment has collected so far, and the code last sent to its email or phone. */
    private class Enrollment(var email: String? = null, var phone: String? = null, var code: String? = null, var authorizing: Stored? = null)
    private val enrolling = ConcurrentHashMap<String, Enrollment>()
    private val registrations = ConcurrentHashMap<String, Enrollment>()

    /** The code last "sent" by email or SMS, as the user would read it. */
    @Volatile var lastSentCode: String? = null
        private set

    /** The calling codes the server offers for a phone. */
    val countryCallingCodes = listOf(CountryCallingCode("RU", "7"), CountryCallingCode("BY", "375"))

    private fun send(enrollment: Enrollment): Int = newCode().also { enrollment.code = it }.length

    private fun failed(id: String) = EnrollmentProcessFailure(id, ErrorContactTechnicalSupport)

    override suspend fun setEmail(processId: String, email: String): EnrollmentProcess {
        val enrollment = enrolling[processId] ?: return failed(processId)
        if (!email.contains('@') || accounts.containsKey(email.lowercase())) return failed(processId)
        enrollment.email = email
        return EnrollmentProcessConfirmEmail(processId, expireAt(), email, now().plusMinutes(1), send(enrollment))
    }

    override suspend fun confirmEmail(processId: String, secret: String): EnrollmentProcess {
        val enrollment = enrolling[processId]?.takeIf { it.code == secret } ?: return failed(processId)
        enrollment.code = null
        return EnrollmentProcessSetPhone(processId, expireAt(), countryCallingCodes)
    }

    override suspend fun setPhone(processId: String, phone: String): EnrollmentProcess {
        val enrollment = enrolling[processId] ?: return failed(processId)
        // The phone of an account that needs its second factor: once that is confirmed, the account signs in.
        accounts.values.firstOrNull { it.account.phone == phone && it.secondFactor }?.let {
            enrollment.authorizing = it
            return EnrollmentProcessAcquireAuthorization(processId)
        }
        enrollment.phone = phone
        return EnrollmentProcessConfirmPhone(processId, expireAt(), phone, now().plusMinutes(1), send(enrollment))
    }

    override suspend fun confirmPhone(processId: String, secret: String): EnrollmentProcess {
        val enrollment = enrolling[processId]?.takeIf { it.code == secret } ?: return failed(processId)
        enrollment.code = null
        return EnrollmentProcessSetPassword(processId, expireAt(), isEmailSet = enrollment.email != null)
    }

    override suspend fun setPassword(processId: String, password: String): EnrollmentProcess {
        val enrollment = enrolling.remove(processId) ?: return failed(processId)
        val login = enrollment.email ?: enrollment.phone ?: return failed(processId)
        return EnrollmentProcessSuccess(processId, tokenFor(addAccount(login, password, enrollment.email, enrollment.phone)))
    }

    override suspend fun acquireAuthorization(processId: String): EnrollmentProcess {
        val owner = enrolling[processId]?.authorizing ?: return failed(processId)
        if ((EvtaTiaTwoFa.component.authenticatorRepository() as? TwoFaServer)?.passed(processId) != true) return failed(processId)
        enrolling.remove(processId)
        return EnrollmentProcessSuccess(processId, tokenFor(owner.account))
    }

    override suspend fun chooseAccount(processId: String, uid: String?): EnrollmentProcess =
        if (enrolling.containsKey(processId)) EnrollmentProcessSetEmail(processId, expireAt()) else failed(processId)

    override suspend fun selectAccount(processId: String, uid: String): LoginProcess {
        val login = logins[processId] ?: return LoginProcessFailure(processId, ErrorContactTechnicalSupport)
        login.account = accounts.values.firstOrNull { it.account.uid == uid } ?: return LoginProcessFailure(processId, ErrorContactTechnicalSupport)
        return LoginProcessEnterPassword(processId, expireAt(), Account(uid, login.account!!.account.login))
    }

    override suspend fun enterEmail(processId: String, email: String): RegistrationProcess {
        if (!email.contains('@') || accounts.containsKey(email.lowercase())) return RegistrationProcessFailure(processId, ErrorContactTechnicalSupport)
        registrations[processId] = Enrollment(email = email)
        return RegistrationProcessSetPassword(processId)
    }

    override suspend fun createPassword(processId: String, password: String): RegistrationProcess {
        val email = registrations.remove(processId)?.email ?: return RegistrationProcessFailure(processId, ErrorContactTechnicalSupport)
        val account = addAccount(email, password, email)
        val linked = oauthOf.remove(processId)?.let { (provider, user) -> link(accounts.getValue(email.lowercase()), provider, user) }
        return RegistrationProcessSuccess(processId, tokenFor(account), linked)
    }

    private fun tokenFor(account: UserAccount) = UUID.randomUUID().toString().also { tokens[it] = account }

    /** Enrollment starts with the terms; once they are accepted it asks for an email. */
    override suspend fun startEnrollment(): EnrollmentProcess = newId().let { id ->
        enrollments.add(id)
        EnrollmentProcessAcceptTerms(id)
    }

    override suspend fun acceptTerms(processId: String): EnrollmentProcess =
        if (enrollments.remove(processId)) EnrollmentProcessSetEmail(processId, expireAt()).also { enrolling[processId] = Enrollment() } else EnrollmentProcessFailure(processId, ErrorContactTechnicalSupport)

    /** A password recovery: the phone typed, the account it is for and the code sent to that account. */
    private class Recovery(var phone: String? = null, var stored: Stored? = null, var code: String? = null, var confirmed: Boolean = false)
    private val recoveries = ConcurrentHashMap<String, Recovery>()

    private fun recoveryFailed(id: String) = PasswordRecoveryProcessFailure(id, ErrorContactTechnicalSupport)

    private fun newCode() = (0 until 6).map { kotlin.random.Random.nextInt(10) }.joinToString("").also { lastSentCode = it }

    /** The code goes to the account's e-mail when the phone is shared (the phone alone does not tell the account), else by SMS. */
    private suspend fun sendRecoveryCode(id: String, recovery: Recovery, stored: Stored, shared: Boolean): PasswordRecoveryProcess {
        recovery.stored = stored
        recovery.code = newCode()
        val email = stored.account.email?.takeIf { shared }
        return if (email != null) PasswordRecoveryProcessConfirmEmail(id, expireAt(), email, now().plusMinutes(1), recovery.code!!.length)
        else PasswordRecoveryProcessConfirmPhone(id, expireAt(), recovery.phone!!, now().plusMinutes(1), recovery.code!!.length)
    }

    private fun owners(phone: String) = accounts.values.filter { it.account.phone == phone }.distinct()

    private fun confirmRecovery(processId: String, secret: String): PasswordRecoveryProcess {
        val recovery = recoveries[processId]?.takeIf { it.code != null && it.code == secret } ?: return recoveryFailed(processId)
        recovery.code = null
        recovery.confirmed = true
        return PasswordRecoveryProcessSetPassword(processId, expireAt())
    }

    /** Password recovery: the phone, the account if several share it, the code, the new password. */
    val passwordRecovery = object : PasswordRecoveryRepository {
        /** Recovery runs in the login or account-change process whose password was forgotten. */
        override suspend fun startRecovery(loginProcessId: String): PasswordRecoveryProcess {
            if (!logins.containsKey(loginProcessId) && !changes.containsKey(loginProcessId)) return recoveryFailed(loginProcessId)
            recoveries[loginProcessId] = Recovery()
            return PasswordRecoveryProcessEnterPhone(loginProcessId, expireAt())
        }

        override suspend fun setPhone(processId: String, phone: String): PasswordRecoveryProcess {
            val recovery = recoveries[processId] ?: return recoveryFailed(processId)
            recovery.phone = phone
            val owners = owners(phone)
            return when (owners.size) {
                0 -> recoveryFailed(processId)
                1 -> sendRecoveryCode(processId, recovery, owners.single(), shared = false)
                else -> PasswordRecoveryProcessChooseAccount(processId, expireAt(), owners.map { Account(it.account.uid, it.account.login) })
            }
        }

        override suspend fun selectAccount(processId: String, uid: String): PasswordRecoveryProcess {
            val recovery = recoveries[processId] ?: return recoveryFailed(processId)
            val stored = owners(recovery.phone.orEmpty()).firstOrNull { it.account.uid == uid } ?: return recoveryFailed(processId)
            return sendRecoveryCode(processId, recovery, stored, shared = true)
        }

        override suspend fun confirmPhone(processId: String, secret: String): PasswordRecoveryProcess = confirmRecovery(processId, secret)

        override suspend fun confirmEmail(processId: String, secret: String): PasswordRecoveryProcess = confirmRecovery(processId, secret)

        /** The new password; a login process then starts over with its attempts back. */
        override suspend fun setPassword(processId: String, password: String): PasswordRecoveryProcess {
            val recovery = recoveries.remove(processId)?.takeIf { it.confirmed } ?: return recoveryFailed(processId)
            recovery.stored!!.password = password
            logins[processId]?.attemptsLeft = attempts
            return PasswordRecoveryProcessSuccess(processId, expireAt())
        }
    }

    /** Registration starts by asking for an email, with no accounts to offer yet; after a social sign-in it links that account. */
    override suspend fun startRegistration(oauthProcessId: String?): RegistrationProcess = newId().let { id ->
        oauthProcessId?.let { oauthOf[it] }?.let { oauthOf[id] = it }
        RegistrationProcessEnterEmail(id)
    }

    companion object {
        /** The one sign-in server of this process, as the app's activities reach it by default. */
        val shared = SignInServer()
    }
}
