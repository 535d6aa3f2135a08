/*
 * Repository singleton that fetches verification methods for a session id through the superapp API
 * and keeps the latest mapped result in one in-memory field shared by every caller. The cached
 * read serves that field only when the methods-cache feature toggle is on and a fetch has already
 * stored a value. Filtering edits that same field. The OTP send, resend, email, alternate and
 * check calls go straight to the API and map their responses without touching the cache.
 */
package com.vk.auth.verification.otp.method_selector.data

import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpResponseDto
import com.vk.api.generated.ecosystem.dto.EcosystemCheckOtpVerificationMethodDto
import com.vk.auth.verification.otp.method_selector.data.models.VerificationMethodsState
import com.vk.auth.verification.otp.method_selector.data.models.check.otp.CheckOtpParams
import com.vk.auth.verification.otp.method_selector.data.models.send.otp.SendOtpResult
import com.vk.auth.verification.otp.method_selector.data.models.send.otp.toDomainModel
import com.vk.auth.verification.otp.method_selector.data.models.toVerificationMethodsState
import com.vk.core.extensions.removeWhere
import com.vk.registration.funnels.withFunnels
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.bridges.superappApi
import com.vk.toggle.anonymous.SakFeatures
import io.reactivex.rxjava3.core.Observable

internal object MethodSelectorRepositoryImpl : MethodSelectorRepository {

    /**
     * Holds a single value for every sid, written by fetchMethodsState on each emission and
     * replaced by filterCachedMethods; the cached path returns it whatever sid is passed.
     */
    private var cachedMethods: VerificationMethodsState? = null

    private fun fetchMethodsState(sid: String): Observable<VerificationMethodsState> {
        return superappApi.verification.getVerificationMethods(
            sid = sid,
            superappAccessKey = SuperappApiCore.superappAccessKey
        )
            .withFunnels()
            .map { it.toVerificationMethodsState() }
            .doOnNext { cachedMethods = it }
    }

    override fun getVerificationMethods(sid: String): Observable<VerificationMethodsState> {
        return fetchMethodsState(sid)
    }

    override fun getVerificationMethodsCached(sid: String): Observable<VerificationMethodsState> {
        // Both conditions must hold; with the toggle off every call goes to the network, even when
        // a value has already been stored.
        return if (SakFeatures.Type.FEATURE_VKC_SMARTFLOW_METHODS_CACHE.isEnabled() && cachedMethods != null) {
            // The field is read when the Observable is subscribed, not when this method is called,
            // so a filter applied in between is reflected.
            Observable.fromCallable { cachedMethods!! }
        } else {
            fetchMethodsState(sid)
        }
    }

    // Drops methods of the given type from the cached response.
    override fun filterCachedMethods(types: VerificationMethodTypes) {
        // Filtering is a no-op unless the toggle is on and something has been cached, matching the
        // condition used for cached reads.
        if (!SakFeatures.Type.FEATURE_VKC_SMARTFLOW_METHODS_CACHE.isEnabled() || cachedMethods == null) {
            return
        }
        cachedMethods?.let {
            cachedMethods = it.copy(
                methods = it.methods.toMutableList().apply {
                    removeWhere { item -> types == item.type }
                }
            )
        }
    }

    override fun requestSendOtp(sid: String): Observable<SendOtpResult> {
        return superappApi.verification.authSendOtp(
            sid = sid,
            superappAccessKey = SuperappApiCore.superappAccessKey
        )
            .map { it.toDomainModel() }
    }

    override fun requestOtpResend(sid: String): Observable<SendOtpResult> {
        return superappApi.verification.authSendCallOtp(
            sid = sid,
            superappAccessKey = SuperappApiCore.superappAccessKey
        )
            .map { it.toDomainModel() }
    }

    override fun requestOtpEmail(sid: String): Observable<SendOtpResult> {
        return superappApi.verification.authSendEmailOtp(
            sid = sid,
            superappAccessKey = SuperappApiCore.superappAccessKey
        )
            .map { it.toDomainModel() }
    }

    override fun requestOtpAlt(sid: String): Observable<SendOtpResult> {
        return superappApi.verification.authResendOtp(
            sid = sid, superappAccessKey = SuperappApiCore.superappAccessKey
        )
            .map { it.toDomainModel() }
    }

    override fun checkOtpCode(requestParams: CheckOtpParams): Observable<EcosystemCheckOtpResponseDto> {
        return superappApi.verification.authCheckOtp(
            sid = requestParams.sid,
            code = requestParams.code,
            superappAccessKey = SuperappApiCore.superappAccessKey,
            method = EcosystemCheckOtpVerificationMethodDto.values().firstOrNull {
                it.value == requestParams.methodType
            }
        )
    }
}
