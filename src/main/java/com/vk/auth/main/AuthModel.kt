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

    // The sign-in's and sign-up's pages on the sign-in site, and the device's users refreshed
    // from their exchange tokens (a model that keeps no users ignores them).
    fun getAuthFlowUrl(): String = "https://id.${com.vk.api.sdk.ApiSdkHolder.domain()}/auth"

    fun getSignUpFlowUrl(): String = "https://id.${com.vk.api.sdk.ApiSdkHolder.domain()}/signup"

    fun saveExchangeUser(context: android.content.Context, user: com.vk.auth.exchangetokeninfo.ExchangeUserInfo) = Unit
}
