package com.vk.superapp.bridges

import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpResponseDto
import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpVerificationMethodDto
import com.vk.api.generated.ecosystem.dto.EcosystemGetVerificationMethodsResponseDto
import com.vk.api.generated.ecosystem.dto.EcosystemSendOtpResponseDto
import com.vk.auth.api.models.AuthResult
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.contract.GeneratedSuperappApi
import com.vk.superapp.api.contract.GroupsApi
import com.vk.superapp.api.contract.StorageApi
import com.vk.superapp.api.contract.SuperappAppApi
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.api.dto.account.AccountToggles
import com.vk.superapp.api.dto.account.PhoneNumberInfo
import com.vk.superapp.api.dto.auth.VkAuthAppScope
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * The API calls that the SDK's parts make through the host's bridge.
 */
interface SuperappApi {
    val account: Account
    val auth: Auth

    /** The mini app's calls; a host that gives none has the kit's own requests to the API server. */
    val app: SuperappAppApi get() = defaultAppApi
    /** The group calls; a host that gives none opens no mini app (each call says so). */
    val groups: GroupsApi get() = throw UnsupportedOperationException(NO_MINI_APPS)

    /** The mini app's storage; a host that gives none has the kit's own calls to the API server. */
    val storage: StorageApi get() = GeneratedSuperappApi.Storage()
    /** The user's personal card; a host that gives none opens no mini app. */
    fun identity(): com.vk.superapp.api.contract.IdentityApi = throw UnsupportedOperationException(NO_MINI_APPS)

    /** Translates a mini app's texts; a host that gives none refuses each call. */
    val translations: Translations get() = Translations { _, _ -> Single.error(UnsupportedOperationException(NO_MINI_APPS)) }
    fun interface Translations { fun translate(texts: List<String>, language: String): Single<Translation> }
    /** The translated [texts] (in order) and the language they were found in. */
    class Translation(val texts: List<String>?, val sourceLang: String?)

    interface Account {
        fun getProfile(): Single<AccountProfile>

        fun uploadAvatar(userId: UserId, file: java.io.File): Single<Boolean>

        /** The user's phone number, signed for the mini app's request [requestId]. */
        fun getPhoneNumber(requestId: Long): Observable<PhoneNumberInfo> =
            Observable.error(UnsupportedOperationException(NO_MINI_APPS))

        /** The toggles set for [keys] (the anonymous toggles' update source). */
        fun getToggles(keys: List<String>): Single<AccountToggles> =
            Single.error(UnsupportedOperationException(NO_MINI_APPS))

        // superapp2: the access check of the session [satToken]: a code goes to the user's phone
        // ([accessFactor]: by SMS), and [checkAccess] gives the access for the right code.
        fun initPasswordCheck(satToken: String?, accessFactor: com.vk.superapp.api.dto.auth.InitPasswordCheckAccessFactor?): Observable<Boolean> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        fun checkAccess(code: String, authToken: String?): Observable<String> = Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        // vkauth3: the account that the (partial) token [accessToken] signs in as
        fun fetch(accessToken: String): Observable<com.vk.auth.main.VkClientAuthLib.AccountInfo> = Observable.error(UnsupportedOperationException(NO_SIGN_IN))
    }

    interface Auth {
        fun logout(): Observable<Boolean>

        fun exchangeSilentToken(silentToken: String, uuid: String): Single<AuthResult>

        /** The scopes that the signed-in user granted the client app. */
        fun getAppScopes(): Single<List<VkAuthAppScope>> = Single.error(UnsupportedOperationException(NO_SIGN_IN))

        /** Signs in with the login and password of [authState]; the answer holds the token or the server's error. */
        fun directAuth(authState: com.vk.superapp.api.states.VkAuthState): Single<com.vk.superapp.core.api.models.AuthAnswer> = Single.error(UnsupportedOperationException(NO_SIGN_IN))

        fun getConnection(appId: Int): Single<com.vk.superapp.api.dto.auth.VkAuthConnection> = Single.error(UnsupportedOperationException(NO_SIGN_IN))

        fun getExternalAuthToken(appId: Int, accessToken: String?, userId: Long?, sid: String?, isExternal: Boolean): Single<com.vk.superapp.api.dto.auth.ExternalAuthToken> = Single.error(UnsupportedOperationException(NO_SIGN_IN))

        /** Whether the signed-in user's phone must be confirmed ([isAuth] right after a sign-in, for the app [appId]). */
        fun checkPhoneValidation(isAuth: Boolean, appId: Long?): Single<com.vk.superapp.api.dto.auth.VkAuthValidatePhoneCheckResponse> = Single.error(UnsupportedOperationException(NO_SIGN_IN))

        /** Sends a code to the phone of session [sid]. */
        fun validatePhone(sid: String, isAuth: Boolean): Single<com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult> = Single.error(UnsupportedOperationException(NO_SIGN_IN))

        /** Puts the phone confirmation of session [sid] off. */
        fun confirmSkip(sid: String): Single<Boolean> = Single.error(UnsupportedOperationException(NO_SIGN_IN))

        // vkauth: the login check
        /**
         * Checks [login] (a phone or an e-mail): how the account signs in. [isCredentialsApplied]
         * says the login came from saved credentials, [isPasskeySupported] that the device can check
         * a passkey; [extraParams] are the client's own fields.
         */
        fun validateAccount(
            login: String,
            isCredentialsApplied: Boolean,
            isPasskeySupported: Boolean,
            extraParams: Map<String, String>
        ): Observable<com.vk.superapp.api.dto.auth.VkAuthValidateAccountResponse> = Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        // superapp: the sign-in of [userId] (any user for UserId.DEFAULT) by [exchangeToken], the call signed with [accessToken].
        fun loginWithExchangeToken(exchangeToken: String, userId: UserId, accessToken: String?): Single<com.vk.superapp.core.api.models.AuthAnswer> =
            Single.error(UnsupportedOperationException(NO_SIGN_IN))

        // vkauth2: the profile of each exchange token's user, for the "continue as" screen.
        fun getExchangeTokenInfo(exchangeTokens: List<String>): Single<List<com.vk.api.generated.auth.dto.AuthExchangeTokenInfoDto>> =
            Single.error(UnsupportedOperationException(NO_SIGN_IN))

        // vkauth3: the signed-in user [userId] allows the sign-in of the QR code [qrToken] on the other device.
        fun allowAuth(qrToken: String, userId: UserId): Observable<com.vk.superapp.api.dto.qr.QrAuthResult> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        // vkauth: the phone screen's code request
        /**
         * Sends a code to [phone] (with its country code), for the sign-in or confirmation of session
         * [sid], or for a sign-up where there is none; the answer opens the session that the code checks.
         */
        fun validatePhoneNumber(phone: String, sid: String?): Single<com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult> =
            Single.error(UnsupportedOperationException(NO_SIGN_IN))

        // vkauth2: how strong a new [password] of the sign-up's session [sid] is.
        fun checkPassword(password: String, sid: String?): Single<com.vk.superapp.api.dto.account.AccountCheckPasswordResponse> =
            Single.error(UnsupportedOperationException(NO_SIGN_IN))

        // superapp2: a code to the e-mail of session [sid] (the answer: the session that awaits it), and its check.
        fun sendEmailCode(sid: String): Observable<String> = Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        fun confirmEmailCode(sid: String, code: String): Observable<com.vk.superapp.api.dto.auth.VkAuthConfirmResponse> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        // vkauth3: the user's [password] extends a partial access token of the app [appId], or a partial silent token (with the
        // tokens of the services that asked for it); the answer is the full access, or the extended silent token.
        fun extendPartialToken(partialToken: String, password: String, extendHash: String, appId: Int): Observable<AuthResult> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        fun extendSilentToken(silentToken: String, password: String, uuid: String, serviceNames: ArrayList<String>, serviceTokens: ArrayList<String>): Observable<String> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        // vkauth3: the passkey sign-in of session [sid]: the request that the device's passkey answers, then the sign-in by that answer
        fun passkeyBegin(sid: String): Single<String> = Single.error(UnsupportedOperationException(NO_SIGN_IN))

        fun passkeyAuth(sid: String, passkeyData: String): Single<com.vk.superapp.core.api.models.AuthAnswer> =
            Single.error(UnsupportedOperationException(NO_SIGN_IN))
    }

    // superapp2: the calls that a mini app starts; a host that gives none starts no call.
    fun calls(): Calls = Calls { Single.error(UnsupportedOperationException(NO_MINI_APPS)) }
    fun interface Calls { fun startCall(appId: Long): Single<com.vk.api.generated.apps.dto.AppsStartCallResponseDto> }
    /** The banner ads' feedback: which of the given banner events the ad service took; a host that gives none takes none. */
    fun advertisement(): Advertisement = Advertisement { throw UnsupportedOperationException(NO_MINI_APPS) }
    fun interface Advertisement { fun requestBanner(feedback: Map<String, String>): Map<String, Boolean> }

    // superapp: the survey and personal parts; a host that gives none has the kit's own requests to the API server.
    val survey: com.vk.superapp.api.contract.SurveyApi get() = com.vk.superapp.api.contract.DefaultSurveyApi()
    val personal: com.vk.superapp.api.contract.PersonalApi get() = com.vk.superapp.api.contract.DefaultPersonalApi()

    // superapp3: the user's balance; a host that gives none has the platform's pay page fill it.
    fun getStore(): Store = Store { userId -> Single.just(FillBalanceResponse(
        android.net.Uri.parse("https://${com.vk.api.sdk.u_2.a()}/pay").buildUpon().appendQueryParameter("action", "fill_balance")
            .appendQueryParameter("user_id", userId.value.toString()).build().toString(), null)) }
    fun interface Store { fun fillBalance(userId: UserId): Single<FillBalanceResponse> }
    /** Where the user fills the balance ([url]), or why not ([message]). */
    class FillBalanceResponse(val url: String?, val message: String?)

    // superapp: the session token that the sign-in calls carry while a mini app signs in by exchange token.
    fun setAccessToken(accessToken: String?) { signInCallToken = accessToken }
    fun getAccessToken(): String? = signInCallToken

    // superapp: the signed-in user's answer to a sign-in from another device, by its code; a host that gives none refuses each call.
    val restore: Restore get() = object : Restore {}
    interface Restore {
        fun getRestoreInstant(code: Int): Single<com.vk.superapp.api.dto.restore.VkRestoreInstantAuth> =
            Single.error(UnsupportedOperationException(NO_SIGN_IN))

        fun confirmInstantRestore(code: Int, allow: Boolean): Single<com.vk.superapp.api.dto.restore.VkRestoreConfirmInstantResult> =
            Single.error(UnsupportedOperationException(NO_SIGN_IN))
    }

    // vkauth3: the verification methods of the sign-in session [sid], a code by one of them, and the code's check (its
    // answer: the session that signs in); the calls carry the client app's [superappAccessKey]. A host that gives none refuses each call.
    val verification: Verification get() = object : Verification {}
    interface Verification {
        fun getVerificationMethods(sid: String, superappAccessKey: String): Observable<EcosystemGetVerificationMethodsResponseDto> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        /** The code by SMS. */
        fun authSendOtp(sid: String, superappAccessKey: String): Observable<EcosystemSendOtpResponseDto> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        /** The code by a call (its number's last digits). */
        fun authSendCallOtp(sid: String, superappAccessKey: String): Observable<EcosystemSendOtpResponseDto> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        fun authSendEmailOtp(sid: String, superappAccessKey: String): Observable<EcosystemSendOtpResponseDto> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        /** The code again, by the method that the server picks after the last one. */
        fun authResendOtp(sid: String, superappAccessKey: String): Observable<EcosystemSendOtpResponseDto> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))

        /** Checks [code] (sent by [method]; null: by whichever was last). */
        fun authCheckOtp(sid: String, code: String, superappAccessKey: String, method: EcosystemCheckOtpVerificationMethodDto?): Observable<EcosystemCheckOtpResponseDto> =
            Observable.error(UnsupportedOperationException(NO_SIGN_IN))
    }
}

// superapp: the session token that the sign-in calls carry while a mini app signs in (null: none).
@Volatile private var signInCallToken: String? = null

private val defaultAppApi by lazy { com.vk.superapp.api.contract.DefaultSuperappApi.App() }
private const val NO_MINI_APPS = "The host gives no mini-app API"
private const val NO_SIGN_IN = "The host gives no sign-in API"
