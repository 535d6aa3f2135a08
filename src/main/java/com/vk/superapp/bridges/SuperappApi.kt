package com.vk.superapp.bridges

import com.vk.api.generated.apps.dto.AppsStartCallResponseDto
import com.vk.api.generated.auth.dto.AuthExchangeTokenInfoDto
import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpResponseDto
import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpVerificationMethodDto
import com.vk.api.generated.ecosystem.dto.EcosystemGetVerificationMethodsResponseDto
import com.vk.api.generated.ecosystem.dto.EcosystemSendOtpResponseDto
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.VkClientAuthLib
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.contract.GroupsApi
import com.vk.superapp.api.contract.IdentityApi
import com.vk.superapp.api.contract.PersonalApi
import com.vk.superapp.api.contract.StorageApi
import com.vk.superapp.api.contract.SuperappAppApi
import com.vk.superapp.api.contract.SurveyApi
import com.vk.superapp.api.dto.account.AccountCheckPasswordResponse
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.api.dto.account.AccountToggles
import com.vk.superapp.api.dto.account.PhoneNumberInfo
import com.vk.superapp.api.dto.auth.ExternalAuthToken
import com.vk.superapp.api.dto.auth.InitPasswordCheckAccessFactor
import com.vk.superapp.api.dto.auth.VkAuthAppScope
import com.vk.superapp.api.dto.auth.VkAuthConfirmResponse
import com.vk.superapp.api.dto.auth.VkAuthConnection
import com.vk.superapp.api.dto.auth.VkAuthValidateAccountResponse
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneCheckResponse
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.api.dto.qr.QrAuthResult
import com.vk.superapp.api.dto.restore.VkRestoreConfirmInstantResult
import com.vk.superapp.api.dto.restore.VkRestoreInstantAuth
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.core.api.models.AuthAnswer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.io.File

/**
 * The API calls that the SDK's parts make; the kit's own requests to the API server
 * (com.vk.superapp.api.contract.DefaultSuperappApi), which the kit's start sets.
 */
interface SuperappApi {
    val account: Account
    val auth: Auth

    /** The mini app's calls. */
    val app: SuperappAppApi
    val groups: GroupsApi

    /** The mini app's storage. */
    val storage: StorageApi
    /** The user's personal card. */
    fun identity(): IdentityApi

    /** Translates a mini app's texts. */
    val translations: Translations
    fun interface Translations { fun translate(texts: List<String>, language: String): Single<Translation> }
    /** The translated [texts] (in order) and the language they were found in. */
    class Translation(val texts: List<String>?, val sourceLang: String?)

    interface Account {
        fun getProfile(): Single<AccountProfile>

        fun uploadAvatar(userId: UserId, file: File): Single<Boolean>

        /** The user's phone number, signed for the mini app's request [requestId]. */
        fun getPhoneNumber(requestId: Long): Observable<PhoneNumberInfo>

        /** The toggles set for [keys] (the anonymous toggles' update source). */
        fun getToggles(keys: List<String>): Single<AccountToggles>

        /**
         * The access check of the session [satToken]: a code goes to the user's phone ([accessFactor]: by SMS),
         * and [checkAccess] gives the access for the right code.
         */
        fun initPasswordCheck(satToken: String?, accessFactor: InitPasswordCheckAccessFactor?): Observable<Boolean>

        fun checkAccess(code: String, authToken: String?): Observable<String>

        /** The account that the (partial) token [accessToken] signs in as. */
        fun fetch(accessToken: String): Observable<VkClientAuthLib.AccountInfo>
    }

    interface Auth {
        fun logout(): Observable<Boolean>

        fun exchangeSilentToken(silentToken: String, uuid: String): Single<AuthResult>

        /** The scopes that the signed-in user granted the client app. */
        fun getAppScopes(): Single<List<VkAuthAppScope>>

        /** Signs in with the login and password of [authState]; the answer holds the token or the server's error. */
        fun directAuth(authState: VkAuthState): Single<AuthAnswer>

        fun getConnection(appId: Int): Single<VkAuthConnection>

        fun getExternalAuthToken(appId: Int, accessToken: String?, userId: Long?, sid: String?, isExternal: Boolean): Single<ExternalAuthToken>

        /** Whether the signed-in user's phone must be confirmed ([isAuth] right after a sign-in, for the app [appId]). */
        fun checkPhoneValidation(isAuth: Boolean, appId: Long?): Single<VkAuthValidatePhoneCheckResponse>

        /** Sends a code to the phone of session [sid]. */
        fun validatePhone(sid: String, isAuth: Boolean): Single<VkAuthValidatePhoneResult>

        /** Puts the phone confirmation of session [sid] off. */
        fun confirmSkip(sid: String): Single<Boolean>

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
        ): Observable<VkAuthValidateAccountResponse>

        /** The sign-in of [userId] (any user for UserId.DEFAULT) by [exchangeToken], the call signed with [accessToken]. */
        fun loginWithExchangeToken(exchangeToken: String, userId: UserId, accessToken: String?): Single<AuthAnswer>

        /** The profile of each exchange token's user, for the "continue as" screen. */
        fun getExchangeTokenInfo(exchangeTokens: List<String>): Single<List<AuthExchangeTokenInfoDto>>

        /** The signed-in user [userId] allows the sign-in of the QR code [qrToken] on the other device. */
        fun allowAuth(qrToken: String, userId: UserId): Observable<QrAuthResult>

        /**
         * Sends a code to [phone] (with its country code), for the sign-in or confirmation of session
         * [sid], or for a sign-up where there is none; the answer opens the session that the code checks.
         */
        fun validatePhoneNumber(phone: String, sid: String?): Single<VkAuthValidatePhoneResult>

        /** How strong a new [password] of the sign-up's session [sid] is. */
        fun checkPassword(password: String, sid: String?): Single<AccountCheckPasswordResponse>

        /** A code to the e-mail of session [sid] (the answer: the session that awaits it), and its check. */
        fun sendEmailCode(sid: String): Observable<String>

        fun confirmEmailCode(sid: String, code: String): Observable<VkAuthConfirmResponse>

        /**
         * The user's [password] extends a partial access token of the app [appId], or a partial silent token (with the
         * tokens of the services that asked for it); the answer is the full access, or the extended silent token.
         */
        fun extendPartialToken(partialToken: String, password: String, extendHash: String, appId: Int): Observable<AuthResult>

        fun extendSilentToken(silentToken: String, password: String, uuid: String, serviceNames: ArrayList<String>, serviceTokens: ArrayList<String>): Observable<String>

        /** The passkey sign-in of session [sid]: the request that the device's passkey answers, then the sign-in by that answer. */
        fun passkeyBegin(sid: String): Single<String>

        fun passkeyAuth(sid: String, passkeyData: String): Single<AuthAnswer>
    }

    /** The calls that a mini app starts. */
    fun calls(): Calls
    fun interface Calls { fun startCall(appId: Long): Single<AppsStartCallResponseDto> }
    /** The banner ads' feedback: which of the given banner events the ad service took. */
    fun advertisement(): Advertisement
    fun interface Advertisement { fun requestBanner(feedback: Map<String, String>): Map<String, Boolean> }

    val survey: SurveyApi
    val personal: PersonalApi

    /** The user's balance. */
    fun getStore(): Store
    fun interface Store { fun fillBalance(userId: UserId): Single<FillBalanceResponse> }
    /** Where the user fills the balance ([url]), or why not ([message]). */
    class FillBalanceResponse(val url: String?, val message: String?)

    /** The session token that the sign-in calls carry while a mini app signs in (null: none). */
    fun setAccessToken(accessToken: String?)
    fun getAccessToken(): String?

    /** The signed-in user's answer to a sign-in from another device, by its code. */
    val restore: Restore
    interface Restore {
        fun getRestoreInstant(code: Int): Single<VkRestoreInstantAuth>

        fun confirmInstantRestore(code: Int, allow: Boolean): Single<VkRestoreConfirmInstantResult>
    }

    /**
     * The verification methods of the sign-in session [sid], a code by one of them, and the code's check (its
     * answer: the session that signs in); the calls carry the client app's [superappAccessKey].
     */
    val verification: Verification
    interface Verification {
        fun getVerificationMethods(sid: String, superappAccessKey: String): Observable<EcosystemGetVerificationMethodsResponseDto>

        /** The code by SMS. */
        fun authSendOtp(sid: String, superappAccessKey: String): Observable<EcosystemSendOtpResponseDto>

        /** The code by a call (its number's last digits). */
        fun authSendCallOtp(sid: String, superappAccessKey: String): Observable<EcosystemSendOtpResponseDto>

        fun authSendEmailOtp(sid: String, superappAccessKey: String): Observable<EcosystemSendOtpResponseDto>

        /** The code again, by the method that the server picks after the last one. */
        fun authResendOtp(sid: String, superappAccessKey: String): Observable<EcosystemSendOtpResponseDto>

        /** Checks [code] (sent by [method]; null: by whichever was last). */
        fun authCheckOtp(sid: String, code: String, superappAccessKey: String, method: EcosystemCheckOtpVerificationMethodDto?): Observable<EcosystemCheckOtpResponseDto>
    }
}
