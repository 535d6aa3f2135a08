package com.vk.auth.verification.otp.method_selector.data

import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpResponseDto
import com.vk.auth.verification.otp.method_selector.data.models.VerificationMethodsState
import com.vk.auth.verification.otp.method_selector.data.models.check.otp.CheckOtpParams
import com.vk.auth.verification.otp.method_selector.data.models.send.otp.SendOtpResult
import io.reactivex.rxjava3.core.Observable

/** The verification methods of a session [sid] and their codes, as the method selector asks the server for them. */
interface MethodSelectorRepository {
    /** The session's methods, from the server. */
    fun getVerificationMethods(sid: String): Observable<VerificationMethodsState>

    /** The session's methods, the last ones fetched while the cache toggle is on, else from the server. */
    fun getVerificationMethodsCached(sid: String): Observable<VerificationMethodsState>

    /** Drops the methods of type [types] from the cached methods. */
    fun filterCachedMethods(types: VerificationMethodTypes)

    /** Sends the code by SMS. */
    fun requestSendOtp(sid: String): Observable<SendOtpResult>

    /** Sends the code again, by a call (callreset). */
    fun requestOtpResend(sid: String): Observable<SendOtpResult>

    /** Sends the code to the e-mail. */
    fun requestOtpEmail(sid: String): Observable<SendOtpResult>

    /** Sends the code by the session's other method. */
    fun requestOtpAlt(sid: String): Observable<SendOtpResult>

    /** Checks the code; the answer's sid signs the user in. */
    fun checkOtpCode(requestParams: CheckOtpParams): Observable<EcosystemCheckOtpResponseDto>
}
