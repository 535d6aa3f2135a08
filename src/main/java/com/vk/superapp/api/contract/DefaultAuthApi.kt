/*
 * Three API clients share one pattern. Each method names one server method, passes its arguments
 * to apiCall as named parameters and converts the pending request to a Single or an Observable.
 * DefaultAuthApi covers sign-in, tokens and passkeys; a few of its calls attach their own
 * credentials before converting, taken from the API manager, the account repository or a given
 * token. DefaultRestoreApi answers sign-in requests by code. DefaultVerificationApi sends and
 * checks one-time codes, and its four send methods all go through one helper.
 */
package com.vk.superapp.api.contract

import com.vk.api.generated.auth.dto.AuthExchangeTokenInfoDto
import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpResponseDto
import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpVerificationMethodDto
import com.vk.api.generated.ecosystem.dto.EcosystemGetVerificationMethodsResponseDto
import com.vk.api.generated.ecosystem.dto.EcosystemSendOtpResponseDto
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.auth.api.models.AuthResult
import com.vk.di.DiResolver
import com.vk.di.api.ApiContext
import com.vk.di.context.diContext
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.dto.account.AccountCheckPasswordResponse
import com.vk.superapp.api.dto.auth.ExternalAuthToken
import com.vk.superapp.api.dto.auth.VkAuthAppScope
import com.vk.superapp.api.dto.auth.VkAuthConfirmResponse
import com.vk.superapp.api.dto.auth.VkAuthConnection
import com.vk.superapp.api.dto.auth.VkAuthValidateAccountResponse
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneCheckResponse
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.api.dto.qr.QrAuthResult
import com.vk.superapp.api.dto.restore.VkRestoreConfirmInstantResult
import com.vk.superapp.api.dto.restore.VkRestoreInstantAuth
import com.vk.superapp.api.internal.extensions.apiCall
import com.vk.superapp.api.internal.toSingle
import com.vk.superapp.api.states.VkAuthState
import com.vk.superapp.bridges.SuperappApi
import com.vk.superapp.core.api.models.AuthAnswer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/** The sign-in calls as the kit's own requests to the API server. */
class DefaultAuthApi : SuperappApi.Auth, ApiContext {
    /** Signed with the token signed in now, which the caller drops before the request runs. */
    override fun logout(): Observable<Boolean> = apiCall<Boolean>("auth.logout").apply {
        // Only the first credentials entry is used; with none, the request keeps whatever signing
        // apiCall gave it.
        SuperappApiCore.apiManager.credentials().firstOrNull()?.let { withCredentials(it.accessToken, it.secret) }
    }.toObservable()

    /**
     * Swaps a silent token and its uuid for an AuthResult.
     */
    override fun exchangeSilentToken(silentToken: String, uuid: String): Single<AuthResult> =
        apiCall<AuthResult>("auth.exchangeSilentToken", "token" to silentToken, "uuid" to uuid).toSingle()

    /**
     * Takes no parameters besides the method name; the answer is a list of scopes.
     */
    override fun getAppScopes(): Single<List<VkAuthAppScope>> = apiCall<List<VkAuthAppScope>>("auth.getAppScopes").toSingle()

    /**
     * The login and password come from the auth state as username and password, together with its
     * sid, phone-sid flag and service token.
     */
    override fun directAuth(authState: VkAuthState): Single<AuthAnswer> = apiCall<AuthAnswer>(
        "auth.directAuth", "username" to authState.login, "password" to authState.password, "sid" to authState.sid,
        "is_phone_sid" to authState.isPhoneSid, "service_token" to authState.serviceToken
    ).toSingle()

    /**
     * Looks up the connection for the given app id.
     */
    override fun getConnection(appId: Int): Single<VkAuthConnection> =
        apiCall<VkAuthConnection>("auth.getConnection", "app_id" to appId).toSingle()

    /**
     * The token, user id and sid are optional, while app_id and is_external are always sent.
     */
    override fun getExternalAuthToken(appId: Int, accessToken: String?, userId: Long?, sid: String?, isExternal: Boolean): Single<ExternalAuthToken> =
        apiCall<ExternalAuthToken>(
            "auth.getExternalAuthToken", "app_id" to appId, "token" to accessToken, "user_id" to userId, "sid" to sid, "is_external" to isExternal
        ).toSingle()

    /**
     * app_id is optional; is_auth is always sent.
     */
    override fun checkPhoneValidation(isAuth: Boolean, appId: Long?): Single<VkAuthValidatePhoneCheckResponse> =
        apiCall<VkAuthValidatePhoneCheckResponse>("auth.checkPhoneValidation", "is_auth" to isAuth, "app_id" to appId).toSingle()

    override fun validatePhone(sid: String, isAuth: Boolean): Single<VkAuthValidatePhoneResult> =
        apiCall<VkAuthValidatePhoneResult>("auth.validatePhone", "sid" to sid, "is_auth" to isAuth).toSingle()

    /**
     * Skips the confirmation step for the session that sid names.
     */
    override fun confirmSkip(sid: String): Single<Boolean> = apiCall<Boolean>("auth.confirmSkip", "sid" to sid).toSingle()

    /**
     * The caller's extra parameters are spread first and the fixed ones follow. In the list sent,
     * login and the two flags therefore come after any extras, including extras that reuse those
     * names.
     */
    override fun validateAccount(
        login: String,
        isCredentialsApplied: Boolean,
        isPasskeySupported: Boolean,
        extraParams: Map<String, String>
    ): Observable<VkAuthValidateAccountResponse> = apiCall<VkAuthValidateAccountResponse>(
        "auth.validateAccount", *extraParams.toList().toTypedArray(), "login" to login,
        "is_credentials_applied" to isCredentialsApplied, "is_passkey_supported" to isPasskeySupported
    ).toObservable()

    /** With no [accessToken], the call goes unsigned. */
    override fun loginWithExchangeToken(exchangeToken: String, userId: UserId, accessToken: String?): Single<AuthAnswer> =
        apiCall<AuthAnswer>("auth.loginWithExchangeToken", "exchange_token" to exchangeToken, "user_id" to userId.value)
            .apply { if (accessToken == null) allowNoAuth() else withCredentials(accessToken, null) }.toSingle()

    /**
     * All tokens go in one request, and the answer is one list of info entries.
     */
    override fun getExchangeTokenInfo(exchangeTokens: List<String>): Single<List<AuthExchangeTokenInfoDto>> =
        apiCall<List<AuthExchangeTokenInfoDto>>("auth.getExchangeTokenInfo", "exchange_tokens" to exchangeTokens).toSingle()

    /** Signed with the token of [userId]'s account on this device where it has one, as the server knows the user by it. */
    override fun allowAuth(qrToken: String, userId: UserId): Observable<QrAuthResult> =
        apiCall<QrAuthResult>("auth.allowAuth", "auth_code" to qrToken, "user_id" to userId.value).apply {
            // The account is looked up through the dependency container on every call. When this
            // device has no account for the user, no credentials are attached here.
            DiResolver.getComponent(diContext(), AccountManagerComponent::class.java).accountManagerRepository.getAccount(userId)
                ?.let { withCredentials(it.token, it.secret) }
        }.toObservable()

    /**
     * The phone goes with an optional sid.
     */
    override fun validatePhoneNumber(phone: String, sid: String?): Single<VkAuthValidatePhoneResult> =
        apiCall<VkAuthValidatePhoneResult>("auth.validatePhoneNumber", "phone" to phone, "sid" to sid).toSingle()

    /**
     * The password and an optional sid go as request parameters.
     */
    override fun checkPassword(password: String, sid: String?): Single<AccountCheckPasswordResponse> =
        apiCall<AccountCheckPasswordResponse>("auth.checkPassword", "password" to password, "sid" to sid).toSingle()

    /**
     * Asks for an email code for the session that sid names; the answer is the server's string.
     */
    override fun sendEmailCode(sid: String): Observable<String> = apiCall<String>("auth.sendEmailCode", "sid" to sid).toObservable()

    /**
     * The code is checked through the auth.confirmEmail method.
     */
    override fun confirmEmailCode(sid: String, code: String): Observable<VkAuthConfirmResponse> =
        apiCall<VkAuthConfirmResponse>("auth.confirmEmail", "sid" to sid, "code" to code).toObservable()

    /**
     * Sends the partial token and password together with extend_hash and app_id; the answer is an
     * AuthResult.
     */
    override fun extendPartialToken(partialToken: String, password: String, extendHash: String, appId: Int): Observable<AuthResult> =
        apiCall<AuthResult>(
            "auth.extendPartialToken", "partial_token" to partialToken, "password" to password, "extend_hash" to extendHash, "app_id" to appId
        ).toObservable()

    /**
     * Service names and service tokens go as two separate lists, not as pairs.
     */
    override fun extendSilentToken(
        silentToken: String, password: String, uuid: String, serviceNames: ArrayList<String>, serviceTokens: ArrayList<String>
    ): Observable<String> = apiCall<String>(
        "auth.extendSilentToken", "silent_token" to silentToken, "password" to password, "uuid" to uuid,
        "service_names" to serviceNames, "service_tokens" to serviceTokens
    ).toObservable()

    /**
     * Opens the passkey step for the session; passkeyAuth then sends the passkey data for the same
     * sid.
     */
    override fun passkeyBegin(sid: String): Single<String> = apiCall<String>("auth.passkeyBegin", "sid" to sid).toSingle()

    override fun passkeyAuth(sid: String, passkeyData: String): Single<AuthAnswer> =
        apiCall<AuthAnswer>("auth.passkeyAuth", "sid" to sid, "passkey_data" to passkeyData).toSingle()
}

/** The owner's answers to sign-ins from other devices, as the kit's own requests to the API server. */
class DefaultRestoreApi : SuperappApi.Restore {
    /**
     * Gets the pending sign-in that the given code stands for.
     */
    override fun getRestoreInstant(code: Int): Single<VkRestoreInstantAuth> =
        apiCall<VkRestoreInstantAuth>("auth.getRestoreInstant", "code" to code).toSingle()

    /**
     * allow carries the yes or no for the same code.
     */
    override fun confirmInstantRestore(code: Int, allow: Boolean): Single<VkRestoreConfirmInstantResult> =
        apiCall<VkRestoreConfirmInstantResult>("auth.confirmInstantRestore", "code" to code, "allow" to allow).toSingle()
}

/** A sign-in session's verification methods and codes, as the kit's own requests to the API server. */
class DefaultVerificationApi : SuperappApi.Verification {
    /**
     * Shared by the four send methods, which differ only in the server method name.
     */
    private fun sendOtp(method: String, sid: String, superappAccessKey: String) =
        apiCall<EcosystemSendOtpResponseDto>(method, "sid" to sid, "superapp_access_key" to superappAccessKey).toObservable()

    /**
     * The session sid and the superapp access key go with every verification call.
     */
    override fun getVerificationMethods(sid: String, superappAccessKey: String): Observable<EcosystemGetVerificationMethodsResponseDto> =
        apiCall<EcosystemGetVerificationMethodsResponseDto>(
            "ecosystem.getVerificationMethods", "sid" to sid, "superapp_access_key" to superappAccessKey
        ).toObservable()

    /**
     * The SMS, call, email and resend methods are all this one helper, each with its own server
     * method.
     */
    override fun authSendOtp(sid: String, superappAccessKey: String) = sendOtp("ecosystem.sendOtpSms", sid, superappAccessKey)

    override fun authSendCallOtp(sid: String, superappAccessKey: String) = sendOtp("ecosystem.sendOtpCallReset", sid, superappAccessKey)

    override fun authSendEmailOtp(sid: String, superappAccessKey: String) = sendOtp("ecosystem.sendOtpEmail", sid, superappAccessKey)

    override fun authResendOtp(sid: String, superappAccessKey: String) = sendOtp("ecosystem.resendOtp", sid, superappAccessKey)

    /**
     * A null method sends a null verification_method; otherwise the DTO's value goes.
     */
    override fun authCheckOtp(
        sid: String, code: String, superappAccessKey: String, method: EcosystemCheckOtpVerificationMethodDto?
    ): Observable<EcosystemCheckOtpResponseDto> = apiCall<EcosystemCheckOtpResponseDto>(
        "ecosystem.checkOtp", "sid" to sid, "code" to code, "superapp_access_key" to superappAccessKey, "verification_method" to method?.value
    ).toObservable()
}
