// Stand-in for the sign-in API server, which can't be had: it keeps the accounts registered with it on this machine
// and answers every request from them: the login check and the next step it picks, direct sign-in by login and
// password, logout, silent-token exchange and the password's extension of a partial silent token, the profiles behind
// exchange tokens, phone validation (the calling user's, and the code sent to a number typed on the phone screen:
// a sign-up's number must be free), the scopes granted to the app, the QR sign-in, a new password's strength, the
// e-mail code, the owner's answers to sign-ins from other devices, the passkey sign-in, and a session's verification
// methods with their codes (SMS, call, e-mail) and the codes' check. A call's user is the one whose session (from a
// sign-in here) its access token is.
package com.vk.auth.api.standin

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.superapp.api.dto.auth.VkAuthValidateAccountResponse
import com.vk.superapp.api.dto.auth.VkAuthValidateAccountResponse.ValidateAccountFlow
import com.vk.auth.api.models.AuthResult
import com.vk.auth.verification.otp.method_selector.data.AdditionalVerificationMethods
import com.vk.auth.verification.libverify.LibverifyControllerProviderImpl
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.states.VkAuthState
import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpVerificationMethodDto
import com.vk.superapp.api.dto.auth.InitPasswordCheckAccessFactor
import com.vk.superapp.api.standin.ApiServer
import com.vk.superapp.core.api.models.AuthAnswer
import com.vk.superapp.core.api.models.ValidationType
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneCheckResponse
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneCheckResponse.Status
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.api.dto.auth.VkAuthAppScope
import com.vk.superapp.api.dto.restore.VkRestoreConfirmInstantResult
import com.vk.superapp.api.dto.restore.VkRestoreInstantAuth
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class SignInApiServer : ApiServer {

    /**
     * An account: its phone (digits only) or e-mail is the login. With [phoneToConfirm] the user is
     * asked whether the phone is still theirs ([canSkip]: the question may be put off).
     */
    class Account(
        val userId: UserId,
        val phone: String,
        val email: String?,
        val password: String,
        var phoneToConfirm: Boolean = false,
        val canSkip: Boolean = true
    )

    private val accounts = ArrayList<Account>()
    private val validations = HashMap<String, Account>()
    // The sessions that a right code confirmed, and the libverify check that a login check's session awaits
    private val checkedSessions = HashSet<String>()
    private val libverifyChecks = HashMap<String, String>()

    /** The codes sent to each phone, the latest last. */
    val sentCodes = HashMap<String, MutableList<String>>()

    fun register(account: Account) = synchronized(this) { accounts += account }

    private val grantedScopes = HashMap<UserId, List<String>>()

    /** The user [userId] granted the client app [scopes]. */
    fun grant(userId: UserId, scopes: List<String>) = synchronized(this) { grantedScopes[userId] = scopes }

    /** The scopes that [user] granted the app. */
    fun getAppScopes(user: UserId): Single<List<VkAuthAppScope>> =
        answer { grantedScopes[user].orEmpty().map { VkAuthAppScope(it) } }

    private fun <T : Any> answer(call: () -> T): Single<T> = Single.fromCallable { synchronized(this) { call() } }

    private fun find(login: String): Account? {
        val digits = login.filter { it.isDigit() }
        return accounts.firstOrNull { it.email.equals(login.trim(), ignoreCase = true) || (digits.isNotEmpty() && it.phone == digits) }
    }

    fun directAuth(authState: VkAuthState): Single<AuthAnswer> = answer {
        // A session that a right code confirmed, or whose libverify check confirmed the account's phone, signs its
        // account in without the password; any other session signs in by the password and the second factor.
        val sessionAccount = validations[authState.sid]?.takeIf { account ->
            authState.isPhoneSid && (authState.sid in checkedSessions ||
                libverifyChecks[authState.sid]?.let { LibverifyControllerProviderImpl.verifiedChecks[it] } == account.phone)
        }
        val account = sessionAccount ?: find(authState.login)
        val byPhone = sessionAccount != null
        if (account == null || (!byPhone && account.password != authState.password)) {
            AuthAnswer(error = AuthAnswer.ERROR_INVALID_CLIENT, errorDescription = "Username or password is incorrect")
        } else if (!byPhone && secondFactors[account.userId] != null) {
            askSecondFactor(account, checkNotNull(secondFactors[account.userId]))
        } else {
            val token = UUID.randomUUID().toString()
            sessions[token] = account.userId
            AuthAnswer(token, UUID.randomUUID().toString(), account.userId, SESSION_SECONDS)
        }
    }

    /** The session of [accessToken] ends; a call with no token, or one with no session, is refused. */
    fun logout(accessToken: String?): Observable<Boolean> = answer {
        accessToken?.let(sessions::remove) ?: throw VKApiExecutionException(USER_AUTHORIZATION_FAILED, "auth.logout", "User authorization failed: invalid access_token")
        true
    }.toObservable()

    /** The phone of [user]: confirmed, missing, or to be confirmed in a new session. */
    fun checkPhoneValidation(user: UserId, isAuth: Boolean, appId: Long?): Single<VkAuthValidatePhoneCheckResponse> = answer {
        val account = accounts.first { it.userId == user }
        val sid = UUID.randomUUID().toString()
        validations[sid] = account
        val status = when {
            account.phone.isEmpty() -> Status.NEED_PHONE
            account.phoneToConfirm -> Status.CONFIRM_PHONE
            else -> Status.VALIDATED
        }
        VkAuthValidatePhoneCheckResponse(status, sid, "+" + account.phone, account.canSkip)
    }

    /** Sends a new code to the phone of session [sid]. */
    fun validatePhone(sid: String, isAuth: Boolean): Single<VkAuthValidatePhoneResult> = answer {
        val account = requireNotNull(validations[sid]) { "Unknown session" }
        val code = (100000 + Random.nextInt(900000)).toString()
        sentCodes.getOrPut(account.phone) { ArrayList() } += code
        otpCodes[sid] = SentOtp("sms", code)
        VkAuthValidatePhoneResult(sid, code.length)
    }

    /** Puts the confirmation of session [sid] off, where the account allows it. */
    fun confirmSkip(sid: String): Single<Boolean> = answer {
        val account = requireNotNull(validations.remove(sid)) { "Unknown session" }
        require(account.canSkip) { "The phone must be confirmed" }
        true
    }

    /**
     * How [login] signs in: an unknown login is refused (no such user); a phone login may use the
     * password or a code to the phone, an e-mail login the password; an account without a password
     * signs in by the phone's code alone. The answer opens a session for the next steps.
     */
    fun validateAccount(
        login: String,
        isCredentialsApplied: Boolean,
        isPasskeySupported: Boolean,
        extraParams: Map<String, String>
    ): Observable<VkAuthValidateAccountResponse> = answer {
        val account = find(login)
            ?: throw VKApiExecutionException(CommonErrorDelegate.ERROR_USER_NOT_FOUND, "auth.validateAccount", "No account has this login")
        val isPhone = !login.contains('@')
        val sid = UUID.randomUUID().toString()
        validations[sid] = account
        val flows = when {
            account.password.isEmpty() && isPhone -> ValidateAccountFlow.phoneOnlyFlows
            isPhone -> ValidateAccountFlow.passwordFlows
            else -> ValidateAccountFlow.passwordOnlyFlows
        }
        // a libverify step names the libverify service's check of the phone: its id and the service's code
        val libverify = nextSteps[account.userId] == AdditionalVerificationMethods.LIBVERIFY.value
        val check = UUID.randomUUID().toString().takeIf { libverify }?.also { libverifyChecks[sid] = it }
        VkAuthValidateAccountResponse(isPhone, sid, flows, nextSteps[account.userId]?.let {
            VkAuthValidateAccountResponse.NextStep(it, flows.size > 1, check, "passwordless_auth".takeIf { libverify })
        })
    }.toObservable()

    /** No silent token is issued here, so each exchange is refused. */
    fun exchangeSilentToken(silentToken: String, uuid: String): Single<AuthResult> =
        Single.error(IllegalArgumentException("Unknown silent token"))

    companion object {
        private const val SESSION_SECONDS = 86400
        private const val QR_CODE_EXPIRED = 104
        private const val USER_AUTHORIZATION_FAILED = 5

        /** The API's sessions by access token: one table, as VK also issues tokens through other doors. */
        private val sessions = ConcurrentHashMap<String, UserId>()

        /** A new session of [userId], as VK opens one for the access token that it gives for a VK ID silent token. */
        @JvmStatic
        fun openSession(userId: Long): String = UUID.randomUUID().toString().also { sessions[it] = UserId(userId) }
    }

    // The external sign-in page of [appId], on the API host that the setting names.
    fun getConnection(appId: Int): Single<com.vk.superapp.api.dto.auth.VkAuthConnection> =
        Single.fromCallable { com.vk.superapp.api.dto.auth.VkAuthConnection("https://id.${com.vk.api.sdk.ApiSdkHolder.domain()}/authorize?client_id=$appId") }

    // The sign-in by exchange token. The API hands a user's exchange token to an app
    // ([issueExchangeToken] plays it); the token signs its user in once, from a call signed with a session token.
    private val exchangeTokens = HashMap<String, UserId>()

    /** A fresh exchange token of the registered user [userId]. */
    fun issueExchangeToken(userId: UserId): String = synchronized(this) {
        require(accounts.any { it.userId == userId }) { "Unknown user" }
        UUID.randomUUID().toString().also { exchangeTokens[it] = userId }
    }

    fun loginWithExchangeToken(exchangeToken: String, userId: UserId, accessToken: String?): Single<AuthAnswer> = answer {
        val owner = exchangeTokens[exchangeToken]
        if (accessToken.isNullOrEmpty() || owner == null || (userId != UserId.DEFAULT && userId != owner)) {
            AuthAnswer(error = AuthAnswer.ERROR_INVALID_CLIENT, errorDescription = "Invalid exchange token")
        } else {
            exchangeTokens.remove(exchangeToken)
            val token = UUID.randomUUID().toString()
            sessions[token] = owner
            AuthAnswer(token, UUID.randomUUID().toString(), owner, SESSION_SECONDS)
        }
    }

    // The second factor that an account's sign-in by password asks for
    private val secondFactors = HashMap<UserId, ValidationType>()

    /** The sign-in of [userId] by password asks for [type] as well. */
    fun requireSecondFactor(userId: UserId, type: ValidationType) = synchronized(this) { secondFactors[userId] = type }

    /** A session for the second factor's check; the code goes to the account's phone when asked for. */
    private fun askSecondFactor(account: Account, type: ValidationType): AuthAnswer {
        val sid = UUID.randomUUID().toString()
        validations[sid] = account
        val mask = maskPhone(account.phone)
        return AuthAnswer(
            error = AuthAnswer.ERROR_NEED_VALIDATION, errorDescription = "A second factor is required",
            validationType = type, validationSid = sid, phoneMask = mask, codeLength = 6, login = account.email ?: account.phone
        )
    }

    // The profiles behind exchange tokens, for the "continue as" screen: each registered
    // user's name (set by [setName]) and phone; a token that the API didn't issue tells nothing.
    private val names = HashMap<UserId, Pair<String, String>>()

    fun setName(userId: UserId, firstName: String, lastName: String) = synchronized(this) { names[userId] = firstName to lastName }

    fun getExchangeTokenInfo(exchangeTokens: List<String>): Single<List<com.vk.api.generated.auth.dto.AuthExchangeTokenInfoDto>> = answer {
        exchangeTokens.mapNotNull { this.exchangeTokens[it] }.mapNotNull { userId -> accounts.firstOrNull { it.userId == userId } }.map { account ->
            val (first, last) = names[account.userId] ?: ("" to "")
            com.vk.api.generated.auth.dto.AuthExchangeTokenInfoDto(
                com.vk.api.generated.auth.dto.AuthExchangeTokenInfoDto.User(account.userId, first, last, null, null),
                account.phone.takeIf { it.isNotEmpty() }?.let { "+$it" }
            )
        }
    }

    // The verification that the server picks as a user's next step after the login check
    // (by the method's name), with the other methods allowed where the account has more than one.
    private val nextSteps = HashMap<UserId, String>()

    fun askNextStep(userId: UserId, method: String) = synchronized(this) { nextSteps[userId] = method }

    // The QR sign-in. A site shows a QR code ([showQrCode] plays it); a user registered here
    // allows it from the app, once; the site then signs in as that user.
    private val qrCodes = HashMap<String, UserId?>()

    /** A fresh QR code's token, waiting to be allowed. */
    fun showQrCode(): String = synchronized(this) { UUID.randomUUID().toString().also { qrCodes[it] = null } }

    /** The user who allowed the QR code [qrToken], null while none has. */
    fun qrCodeAllowedBy(qrToken: String): UserId? = synchronized(this) { qrCodes[qrToken] }

    /** [user] allows the QR code [qrToken]; a [userId] given names the same user. */
    fun allowAuth(qrToken: String, userId: UserId, user: UserId): Observable<com.vk.superapp.api.dto.qr.QrAuthResult> = answer {
        if (!qrCodes.containsKey(qrToken) || qrCodes[qrToken] != null) {
            throw VKApiExecutionException(QR_CODE_EXPIRED, "auth.allowAuth", "The QR code has expired")
        }
        if (userId != UserId.DEFAULT && userId != user) throw VKApiExecutionException(ERROR_ACCESS_CODE, "auth.allowAuth", "Access denied")
        qrCodes[qrToken] = user
        com.vk.superapp.api.dto.qr.QrAuthResult(true)
    }.toObservable()

    // The access check of a session. A code goes to the phone of the session's user;
    // the right code, once, gives a fresh access token.
    private val accessCodes = HashMap<String, String>()
    private val ERROR_ACCESS_CODE = VKApiExecutionException.ACCESS_DENIED

    /** Sends a code to the phone of the user whose session [satToken] names. */
    fun initPasswordCheck(satToken: String?, accessFactor: com.vk.superapp.api.dto.auth.InitPasswordCheckAccessFactor?): Observable<Boolean> = answer {
        val account = accounts.first { it.userId == requireNotNull(satToken?.let(sessions::get)) { "Unknown session" } }
        val code = (100000 + Random.nextInt(900000)).toString()
        sentCodes.getOrPut(account.phone) { ArrayList() } += code
        accessCodes[satToken!!] = code
        true
    }.toObservable()

    /** The access for the session [authToken] when [code] is the one last sent to it. */
    fun checkAccess(code: String, authToken: String?): Observable<String> = answer {
        if (authToken == null || accessCodes[authToken] != code) {
            throw VKApiExecutionException(ERROR_ACCESS_CODE, "account.checkAccess", "Incorrect code")
        }
        accessCodes.remove(authToken)
        UUID.randomUUID().toString()
    }.toObservable()

    // A code to a typed phone. A number that is no valid phone number is refused (1000); one that
    // belongs to an account other than the session's is in use (1004), so a sign-up may only take a
    // free number; else the code goes to it in a new session of the same account.
    fun validatePhoneNumber(phone: String, sid: String?): Single<VkAuthValidatePhoneResult> = answer {
        val digits = phone.filter { it.isDigit() }
        val number = runCatching { PhoneNumberUtil.getInstance().parse("+$digits", null) }.getOrNull()
        if (number == null || !PhoneNumberUtil.getInstance().isValidNumber(number)) {
            throw VKApiExecutionException(ERROR_INVALID_PHONE, "auth.validatePhone", "Invalid phone number")
        }
        val account = sid?.let { requireNotNull(validations[it]) { "Unknown session" } }
        val owner = accounts.firstOrNull { it.phone == digits }
        if (owner != null && owner !== account) {
            throw VKApiExecutionException(CommonErrorDelegate.ERROR_PHONE_VALIDATION, "auth.validatePhone", "This phone number is already in use")
        }
        val code = (100000 + Random.nextInt(900000)).toString()
        sentCodes.getOrPut(digits) { ArrayList() } += code
        val newSid = UUID.randomUUID().toString()
        // a sign-up's session holds the number alone (no registered account signs in by it)
        validations[newSid] = account ?: Account(UserId.DEFAULT, digits, null, "")
        otpCodes[newSid] = SentOtp("sms", code)
        VkAuthValidatePhoneResult(newSid, code.length)
    }

    private val ERROR_INVALID_PHONE = 1000

    // How strong a sign-up's new password is: a short one is refused; one of a single kind
    // of character, or holding the phone of session [sid], is weak; any other is strong.
    fun checkPassword(password: String, sid: String?): Single<com.vk.superapp.api.dto.account.AccountCheckPasswordResponse> = answer {
        val minLength = 6
        val phone = sid?.let { validations[it]?.phone }.orEmpty()
        val (level, message) = when {
            password.length < minLength -> com.vk.superapp.api.dto.account.AccountCheckPasswordResponse.SecurityLevel.INVALID to
                "The password must have at least $minLength characters"
            password.all { it.isDigit() } || password.all { it.isLetter() } || (phone.isNotEmpty() && phone in password) ->
                com.vk.superapp.api.dto.account.AccountCheckPasswordResponse.SecurityLevel.NORMAL to "The password is easy to guess"
            else -> com.vk.superapp.api.dto.account.AccountCheckPasswordResponse.SecurityLevel.OK to null
        }
        com.vk.superapp.api.dto.account.AccountCheckPasswordResponse(level, message)
    }

    // The sign-ins from other devices that wait for the owner's answer (null: none yet), by their code.
    private class InstantRestore(val account: Account, val device: String, val place: String, val timeSeconds: Long, var allowed: Boolean? = null)
    private val instantRestores = HashMap<Int, InstantRestore>()

    /** Another device [device] in [place] signs in as [userId] now: the code of the owner's confirmation. */
    fun requestInstantRestore(userId: UserId, device: String, place: String): Int = synchronized(this) {
        val code = instantRestores.size + 1
        instantRestores[code] = InstantRestore(accounts.first { it.userId == userId }, device, place, System.currentTimeMillis() / 1000)
        code
    }

    /** The owner's answer to the sign-in [code]: allowed, denied, or null while none. */
    fun instantRestoreAnswer(code: Int): Boolean? = synchronized(this) { instantRestores[code]?.allowed }

    /** The sign-in [code] of its owner [user]: not found (104) when unknown, refused when another user's. */
    private fun ownRestore(code: Int, method: String, user: UserId): InstantRestore {
        val restore = instantRestores[code] ?: throw VKApiExecutionException(104, method, "Not found")
        if (restore.account.userId != user) throw VKApiExecutionException(ERROR_ACCESS_CODE, method, "Access denied")
        return restore
    }

    private val restore = object {
        fun getRestoreInstant(code: Int, user: UserId): Single<VkRestoreInstantAuth> = answer {
            val restore = ownRestore(code, "auth.getRestoreInstant", user)
            val status = when (restore.allowed) {
                null -> VkRestoreInstantAuth.Status.WAIT_CONFIRMATION
                true -> VkRestoreInstantAuth.Status.ALREADY_ALLOWED
                false -> VkRestoreInstantAuth.Status.ALREADY_DENIED
            }
            VkRestoreInstantAuth(status, restore.device, restore.place, restore.timeSeconds, "Sign-in from ${restore.device}", "+" + restore.account.phone, null)
        }

        fun confirmInstantRestore(code: Int, allow: Boolean, user: UserId): Single<VkRestoreConfirmInstantResult> = answer {
            val restore = ownRestore(code, "auth.confirmInstantRestore", user)
            if (restore.allowed != null) {
                VkRestoreConfirmInstantResult.ALREADY_CONFIRMED
            } else {
                restore.allowed = allow
                VkRestoreConfirmInstantResult.SUCCESS
            }
        }
    }

    // The e-mail's code. A code goes to the e-mail of a session's user, in a new session
    // that awaits it; the right code, once, confirms the login in another new session.
    private val emailCodes = HashMap<String, String>()

    fun sendEmailCode(sid: String): Observable<String> = answer {
        val account = requireNotNull(validations[sid]?.takeIf { it.email != null }) { "Unknown session" }
        val code = (100000 + Random.nextInt(900000)).toString()
        sentCodes.getOrPut(checkNotNull(account.email)) { ArrayList() } += code
        val awaiting = UUID.randomUUID().toString()
        validations[awaiting] = account
        emailCodes[awaiting] = code
        awaiting
    }.toObservable()

    fun confirmEmailCode(sid: String, code: String): Observable<com.vk.superapp.api.dto.auth.VkAuthConfirmResponse> = answer {
        if (emailCodes[sid] != code) throw VKApiExecutionException(ERROR_ACCESS_CODE, "auth.confirmEmail", "Incorrect code")
        emailCodes.remove(sid)
        val confirmed = UUID.randomUUID().toString().also { checkedSessions += it }
        validations[confirmed] = checkNotNull(validations[sid])
        com.vk.superapp.api.dto.auth.VkAuthConfirmResponse(confirmed)
    }.toObservable()

    /** The user's password, once, makes a partial silent token of VK's table (VkSilentTokens) a full one for the device [uuid]. */
    fun extendSilentToken(
        silentToken: String, password: String, uuid: String, serviceNames: ArrayList<String>, serviceTokens: ArrayList<String>
    ): Observable<String> = answer {
        val silent = VkSilentTokens.peek(silentToken)?.takeIf { it.partial }
            ?: throw VKApiExecutionException(VKApiExecutionException.ACCESS_DENIED, "auth.extendSilentToken", "Unknown silent token")
        if (accounts.first { it.userId.value == silent.userId }.password != password) {
            throw VKApiExecutionException(VKApiExecutionException.ACCESS_DENIED, "auth.extendSilentToken", "Wrong password")
        }
        VkSilentTokens.take(silentToken)
        VkSilentTokens.issue(silent.userId, uuid, false)
    }.toObservable()

    // The passkey sign-in. Each account's passkey is "passkey-<user id>" on its device; the request of a session
    // names it with a new challenge, and an answer for that challenge by that passkey signs the account in, once.
    private val passkeyChallenges = HashMap<String, String>()

    fun passkeyBegin(sid: String): Single<String> = answer {
        val account = validations[sid] ?: throw VKApiExecutionException(VKApiExecutionException.ACCESS_DENIED, "auth.passkeyBegin", "Unknown session")
        val challenge = UUID.randomUUID().toString().also { passkeyChallenges[sid] = it }
        org.json.JSONObject().put("challenge", challenge)
            .put("allowCredentials", org.json.JSONArray().put(org.json.JSONObject().put("id", "passkey-${account.userId.value}")))
            .toString()
    }

    fun passkeyAuth(sid: String, passkeyData: String): Single<AuthAnswer> = answer {
        val account = validations[sid]
        val passkey = org.json.JSONObject(passkeyData)
        val challenge = passkeyChallenges.remove(sid)
        if (account == null || challenge == null || passkey.optJSONObject("response")?.optString("challenge") != challenge ||
            passkey.optString("id") != "passkey-${account.userId.value}"
        ) {
            AuthAnswer(error = AuthAnswer.ERROR_INVALID_CLIENT, errorDescription = "The passkey was not accepted")
        } else {
            val token = UUID.randomUUID().toString()
            sessions[token] = account.userId
            AuthAnswer(token, UUID.randomUUID().toString(), account.userId, SESSION_SECONDS)
        }
    }

    // The verification methods of a session's account: an SMS and a call (the code is the calling number's last
    // four digits) to its phone, a code to its e-mail, its password and its device's passkey. A code may be asked for again
    // after RESEND_SECONDS (the code that the session awaits, also one that validatePhone sent, goes again); the right
    // code, once, confirms the login in a new session, which signs in by the phone's sid.
    private class SentOtp(val method: String, val code: String)
    private val otpCodes = HashMap<String, SentOtp>()
    private val otpSentAt = HashMap<Pair<String, String>, Long>()

    private fun maskPhone(phone: String) = "+" + phone.take(1) + "*".repeat((phone.length - 3).coerceAtLeast(0)) + phone.takeLast(2)

    private fun otpAccount(sid: String, method: String) =
        validations[sid] ?: throw VKApiExecutionException(VKApiExecutionException.ACCESS_DENIED, method, "Unknown session")

    /** The code methods of [account] in the order the server offers them, with their code length and where they go. */
    private fun codeMethods(account: Account): List<Triple<String, Int, String>> = listOfNotNull(
        account.phone.takeIf { it.isNotEmpty() }?.let { Triple("sms", 6, maskPhone(it)) },
        account.phone.takeIf { it.isNotEmpty() }?.let { Triple("callreset", 4, maskPhone(it)) },
        account.email?.let { Triple("email", 6, it.take(1) + "***" + it.substring(it.indexOf('@').coerceAtLeast(0))) }
    )

    private fun sendOtp(sid: String, method: String?, call: String): com.vk.api.generated.ecosystem.dto.EcosystemSendOtpResponseDto {
        val account = otpAccount(sid, call)
        val methods = codeMethods(account)
        // No method: the one after the code last sent (the first when none was).
        val chosen = if (method != null) methods.firstOrNull { it.first == method } else {
            methods.getOrNull((methods.indexOfFirst { it.first == otpCodes[sid]?.method } + 1) % methods.size.coerceAtLeast(1))
        } ?: throw VKApiExecutionException(VKApiExecutionException.ACCESS_DENIED, call, "The account has no such method")
        val (name, length, info) = chosen
        // a code of this method that the session still awaits goes out again, else a new one
        val code = otpCodes[sid]?.takeIf { it.method == name }?.code ?: (0 until length).joinToString("") { Random.nextInt(10).toString() }
        sentCodes.getOrPut(if (name == "email") checkNotNull(account.email) else account.phone) { ArrayList() } += code
        otpCodes[sid] = SentOtp(name, code)
        otpSentAt[sid to name] = System.currentTimeMillis()
        return com.vk.api.generated.ecosystem.dto.EcosystemSendOtpResponseDto(sid, name, length, info, RESEND_SECONDS)
    }

    private val verification = object {
        fun getVerificationMethods(sid: String, superappAccessKey: String) = answer {
            val account = otpAccount(sid, "ecosystem.getVerificationMethods")
            val now = System.currentTimeMillis()
            val methods = codeMethods(account).map { (name, length, info) ->
                val waited = otpSentAt[sid to name]?.let { ((now - it) / 1000).toInt() } ?: RESEND_SECONDS
                com.vk.api.generated.ecosystem.dto.EcosystemVerificationMethodDto(name, length, info, (RESEND_SECONDS - waited).coerceAtLeast(0))
            } + listOfNotNull(account.password.takeIf { it.isNotEmpty() }?.let { "password" }, "passkey").map {
                com.vk.api.generated.ecosystem.dto.EcosystemVerificationMethodDto(it, 0, null, 0)
            }
            com.vk.api.generated.ecosystem.dto.EcosystemGetVerificationMethodsResponseDto(sid, methods)
        }.toObservable()

        fun authSendOtp(sid: String, superappAccessKey: String) = answer { sendOtp(sid, "sms", "ecosystem.sendOtpSms") }.toObservable()

        fun authSendCallOtp(sid: String, superappAccessKey: String) = answer { sendOtp(sid, "callreset", "ecosystem.sendOtpCallReset") }.toObservable()

        fun authSendEmailOtp(sid: String, superappAccessKey: String) = answer { sendOtp(sid, "email", "ecosystem.sendOtpEmail") }.toObservable()

        fun authResendOtp(sid: String, superappAccessKey: String) = answer { sendOtp(sid, null, "ecosystem.resendOtp") }.toObservable()

        fun authCheckOtp(
            sid: String, code: String, superappAccessKey: String, method: com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpVerificationMethodDto?
        ) = answer {
            val sent = otpCodes[sid]
            if (sent == null || sent.code != code || (method != null && method.value != sent.method)) {
                throw VKApiExecutionException(ERROR_ACCESS_CODE, "ecosystem.checkOtp", "Incorrect code")
            }
            otpCodes.remove(sid)
            val confirmed = UUID.randomUUID().toString().also { checkedSessions += it }
            // a right code to the phone also confirms that the phone is the account's
            validations[confirmed] = otpAccount(sid, "ecosystem.checkOtp").also { if (sent.method != "email") it.phoneToConfirm = false }
            com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpResponseDto(confirmed)
        }.toObservable()
    }

    private val RESEND_SECONDS = 60

    /** The sign-in service's calls (auth.*, the account's access check, ecosystem.*); null for another method. */
    override fun call(method: String, params: Map<String, String>): Any? {
        fun param(name: String) = params[name] ?: throw VKApiExecutionException(100, method, "$name is undefined")
        fun flag(name: String) = params[name] == "1"
        fun list(name: String) = ArrayList(params[name].orEmpty().split(",").filter { it.isNotEmpty() })
        val key by lazy { param("superapp_access_key") }
        // the user whose session the call's access token is
        val user by lazy {
            params["access_token"]?.let(sessions::get)
                ?: throw VKApiExecutionException(USER_AUTHORIZATION_FAILED, method, "User authorization failed: invalid access_token")
        }
        val answer: Any = when (method) {
            "auth.logout" -> logout(params["access_token"])
            "auth.exchangeSilentToken" -> exchangeSilentToken(param("token"), param("uuid"))
            "auth.getAppScopes" -> getAppScopes(user)
            "auth.directAuth" -> directAuth(VkAuthState.create(param("username"), param("password"), params["sid"], flag("is_phone_sid")))
            "auth.getConnection" -> getConnection(param("app_id").toInt())
            "auth.checkPhoneValidation" -> checkPhoneValidation(user, flag("is_auth"), params["app_id"]?.toLong())
            "auth.validatePhone" -> validatePhone(param("sid"), flag("is_auth"))
            "auth.confirmSkip" -> confirmSkip(param("sid"))
            "auth.validateAccount" -> validateAccount(param("login"), flag("is_credentials_applied"), flag("is_passkey_supported"), emptyMap())
            "auth.loginWithExchangeToken" -> loginWithExchangeToken(param("exchange_token"), UserId(param("user_id").toLong()), params["access_token"])
            "auth.getExchangeTokenInfo" -> getExchangeTokenInfo(list("exchange_tokens"))
            "auth.allowAuth" -> allowAuth(param("auth_code"), UserId(params["user_id"]?.toLong() ?: 0L), user)
            "auth.validatePhoneNumber" -> validatePhoneNumber(param("phone"), params["sid"])
            "auth.checkPassword" -> checkPassword(param("password"), params["sid"])
            "auth.sendEmailCode" -> sendEmailCode(param("sid"))
            "auth.confirmEmail" -> confirmEmailCode(param("sid"), param("code"))
            "auth.extendSilentToken" -> extendSilentToken(param("silent_token"), param("password"), param("uuid"), list("service_names"), list("service_tokens"))
            "auth.passkeyBegin" -> passkeyBegin(param("sid"))
            "auth.passkeyAuth" -> passkeyAuth(param("sid"), param("passkey_data"))
            "auth.getRestoreInstant" -> restore.getRestoreInstant(param("code").toInt(), user)
            "auth.confirmInstantRestore" -> restore.confirmInstantRestore(param("code").toInt(), flag("allow"), user)
            "account.initPasswordCheck" -> initPasswordCheck(params["sat_token"], params["access_factor"]?.let(InitPasswordCheckAccessFactor::valueOf))
            "account.checkAccess" -> checkAccess(param("code"), params["auth_token"])
            "ecosystem.getVerificationMethods" -> verification.getVerificationMethods(param("sid"), key)
            "ecosystem.sendOtpSms" -> verification.authSendOtp(param("sid"), key)
            "ecosystem.sendOtpCallReset" -> verification.authSendCallOtp(param("sid"), key)
            "ecosystem.sendOtpEmail" -> verification.authSendEmailOtp(param("sid"), key)
            "ecosystem.resendOtp" -> verification.authResendOtp(param("sid"), key)
            "ecosystem.checkOtp" -> verification.authCheckOtp(param("sid"), param("code"), key,
                params["verification_method"]?.let { name -> EcosystemCheckOtpVerificationMethodDto.values().first { it.value == name } })
            else -> return null
        }
        return when (answer) {
            is Single<*> -> answer.blockingGet()
            is Observable<*> -> answer.blockingFirst()
            else -> answer
        }
    }
}
