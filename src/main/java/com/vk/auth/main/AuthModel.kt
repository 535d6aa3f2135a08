package com.vk.auth.main

import android.net.Uri
import com.vk.auth.api.models.AuthResult
import com.vk.superapp.api.dto.auth.VkAuthExchangeLogin
import io.reactivex.rxjava3.core.Observable

/**
 * What the sign-in library asks of the client's model: the steps after a sign-in, the legal links and settings.
 */
interface AuthModel {
    fun afterSuccessAuth(authResult: AuthResult): Observable<VkAuthExchangeLogin>

    fun isFeatureEnabled(): Boolean

    fun updateAvatar(authResult: AuthResult, avatarFileUri: Uri)

    fun getLibverifyInfo(): VkClientLibverifyInfo

    fun getTermsProvider(): () -> List<TermsLink>

    fun getPrivacyPolicyLink(countryIsoCode: String): String

    fun getUserAgreementLink(countryIsoCode: String): String

    fun getEmailAdsAcceptance(): EmailAdsAcceptance

    fun setEmailAdsAcceptance(value: EmailAdsAcceptance)

    /**
     * Whether the user agreed to get ads by e-mail.
     */
    enum class EmailAdsAcceptance {
        ACCEPTED,
        NOT_ACCEPTED,
        UNKNOWN
    }
}
