/*
 * Defines the closed set of screens an authentication flow can navigate to, each as a serializable
 * value that carries that screen's arguments. Most routes tie their screen to one running process
 * through processId and processType, and many add an expireAt deadline. Every route also says
 * whether navigating to it should keep an entry on the back stack. Some subclasses pin their
 * serial name explicitly, while the rest rely on the default name generated by
 * kotlinx.serialization.
 */
package ru.evtatia.sdk.auth.router

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ApplicationInfo
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError

/**
 * Because the interface is sealed, a `when` expression over AuthRoute must cover every subclass,
 * so adding a route forces each exhaustive `when` to handle it.
 */
sealed interface AuthRoute {
    /**
     * Only OauthFailure fixes this, always false; the other routes default to true and take a
     * per-instance value.
     * Every route defaults this to true, so leaving a route off the back stack must be requested
     * explicitly.
     * Every route must set this; PhoneEnter defaults it to true.
     */
    val isAddedToBackStack: Boolean

    @Serializable
    data class AcceptTerms(
        val processId: String,
        val processType: ProcessType,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    @Serializable
    data class AuthFinishingFailure(
        val processError: ProcessError,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * As a singleton with no arguments, this route cannot be given a different flag per
     * navigation; its body fixes the value at false.
     */
    @Serializable
    data object OauthFailure : AuthRoute {

        override val isAddedToBackStack: Boolean = false

    }

    /**
     * passwordRecoverySuccess is false unless the caller sets it, and expireAt is required here,
     * unlike in EmailEnter or PhoneEnter.
     */
    @Serializable
    data class LoginEnter(
        val processId: String,
        val processType: ProcessType,
        val expireAt: WrappedOffsetDateTime,
        val passwordRecoverySuccess: Boolean = false,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * nickname may be omitted and then stays null.
     */
    @Serializable
    data class Nickname(
        val nickname: String? = null,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * account is nullable but has no default, so every caller must pass it, even if only as null.
     */
    @Serializable
    data class PasswordEnter(
        val processId: String,
        val processType: ProcessType,
        val expireAt: WrappedOffsetDateTime,
        val account: Account?,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    @Serializable
    data class PasswordFinish(
        val processType: ProcessType,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * Only processId, processType and the calling-code list are required; the expiry time and both
     * prefill values are optional and default to null.
     */
    @Serializable
    data class PhoneEnter(
        val processId: String,
        val processType: ProcessType,
        val countryCallingCodes: List<CountryCallingCode>,
        val expireAt: WrappedOffsetDateTime? = null,
        val prefilledPhone: String? = null,
        val prefilledCountryCallingCode: CountryCallingCode? = null,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * The explicit serial name equals the default fully qualified name, so renaming or moving this
     * class leaves its serialized form unchanged; the same holds for the other routes annotated
     * this way.
     */
    @Serializable
    @SerialName("ru.evtatia.sdk.auth.router.AuthRoute.AuthFinishingSuccess")
    data class AuthFinishingSuccess(
        val processId: String,
        val processType: ProcessType,
        val accessToken: String = "",
        val bindSocialAccountResult: BindSocialAccountResult? = null,
        val applicationInfo: ApplicationInfo? = null,
        override val isAddedToBackStack: Boolean = true,
    ) : AuthRoute

    @Serializable
    @SerialName("ru.evtatia.sdk.auth.router.AuthRoute.AuthLoading")
    data class AuthLoading(
        val isForcedRegistration: Boolean = false,
        override val isAddedToBackStack: Boolean = true,
    ) : AuthRoute

    @Serializable
    @SerialName("ru.evtatia.sdk.auth.router.AuthRoute.OauthNotFound")
    data class OauthNotFound(
        val processId: String,
        val processError: ProcessError,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    @Serializable
    @SerialName("ru.evtatia.sdk.auth.router.AuthRoute.PassportProfile")
    data class PassportProfile(
        val account: UserAccount? = null,
        val processTypeCode: Int = -1,
        val successMessage: String? = null,
        override val isAddedToBackStack: Boolean = true,
    ) : AuthRoute

    @Serializable
    @SerialName("ru.evtatia.sdk.auth.router.AuthRoute.SelectAccount")
    data class SelectAccount(
        val processId: String,
        val processType: ProcessType,
        val accounts: List<Account>,
        val expireAt: WrappedOffsetDateTime? = null,
        val prefilledEmail: String? = null,
        override val isAddedToBackStack: Boolean = true,
    ) : AuthRoute

    @Serializable
    data class EmailEnter(
        val processId: String,
        val processType: ProcessType,
        val expireAt: WrappedOffsetDateTime? = null,
        val prefilledEmail: String? = null,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * nextResendFrom and secretLength are both required, so this route can only be built after
     * those values are known.
     */
    @Serializable
    data class EmailConfirm(
        val processId: String,
        val processType: ProcessType,
        val expireAt: WrappedOffsetDateTime,
        val email: String,
        val nextResendFrom: WrappedOffsetDateTime,
        val secretLength: Int,
        val isCurrentUserAccountEmail: Boolean = false,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    @Serializable
    data class PhoneConfirm(
        val processId: String,
        val processType: ProcessType,
        val expireAt: WrappedOffsetDateTime,
        val phone: String,
        val nextResendFrom: WrappedOffsetDateTime,
        val secretLength: Int,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * canSkip is false unless the caller sets it explicitly.
     */
    @Serializable
    data class PasswordCreate(
        val processId: String,
        val processType: ProcessType,
        val expireAt: WrappedOffsetDateTime? = null,
        val canSkip: Boolean = false,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * title and text arrive as ready strings inside the route rather than being looked up from a
     * process.
     */
    @Serializable
    data class ConfirmationHelp(
        val title: String,
        val text: String,
        override val isAddedToBackStack: Boolean = true
    ) : AuthRoute

    /**
     * Like OauthFailure this is a singleton, so its back-stack flag is fixed, here at true, and
     * cannot vary between navigations.
     */
    @Serializable
    data object IdentificationInfo : AuthRoute {
        override val isAddedToBackStack: Boolean = true
    }
}
