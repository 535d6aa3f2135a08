package ru.evtatia.sdk.auth

import ru.evtatia.sdk.guiCompose.theme.style.ComposeStyle

import android.os.Parcelable
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import kotlinx.parcelize.Parcelize

/** How the host app starts the sign-in SDK: which product, which process, and support contacts. */
@Parcelize
data class Config(
    val productType: ProductType,
    val processType: ProcessType,
    val supportPhone: String,
    val supportEmail: String,
    val confirmationHelpActionVisible: Boolean = true,
    val accessToken: String? = null,
    val prefilledData: PrefilledData? = null,
    val origin: Origin = Origin.APP,
    val style: ComposeStyle? = null,
    val availableSocialAccounts: List<OauthServiceProvider> = emptyList(),
    val qrAuthConfig: QrAuthConfig? = null,
) : Parcelable {

    enum class ProductType { WEBBANKIR, OTHER }

    /** Where the host app started the sign-in from; the server is told with each password. */
    enum class Origin { APP, WEB }

    /** The process to run; a social one signs in through its [provider] first. */
    enum class ProcessType(val provider: OauthServiceProvider? = null) {
        LOGIN, EMAIL, LOGIN_VK(OauthServiceProvider.VK), LOGIN_ESIA(OauthServiceProvider.ESIA), LOGIN_SBER(OauthServiceProvider.SBER)
    }

    /** The QR sign-in's settings: the service the other device signs in to. */
    @Parcelize
    data class QrAuthConfig(val serviceName: String) : Parcelable

    /** What the sign-in screens start filled in with. */
    @Parcelize
    data class PrefilledData(val phone: PhoneIdentifier? = null) : Parcelable
}
