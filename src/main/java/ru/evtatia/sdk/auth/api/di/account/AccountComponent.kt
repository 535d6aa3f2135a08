/*
 * Declares, as an interface, everything the account screens draw on. That covers the context, a
 * lazily built Config and the shared ResultData. It also covers the account, login, enrollment and
 * server-time APIs, the host and token providers, and the optional analytics and event hooks.
 * Properties hand over ready objects, while the repository functions let an implementation build
 * or return each repository when called.
 */
package ru.evtatia.sdk.auth.api.di.account

import android.content.Context
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.EmailChangeRepository
import ru.evtatia.sdk.auth.api.account.PasswordChangeRepository
import ru.evtatia.sdk.auth.api.account.PhoneChangeRepository
import ru.evtatia.sdk.auth.api.account.socialAccount.SocialAccountApi
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.di.AccountApi
import ru.evtatia.sdk.auth.api.di.AccountRepositoryParams
import ru.evtatia.sdk.auth.api.di.HostProvider
import ru.evtatia.sdk.auth.api.di.TokenProvider
import ru.evtatia.sdk.auth.api.di.auth.BusinessLogicEventSubscriber
import ru.evtatia.sdk.auth.api.di.auth.Profiler
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.select.di.SelectComponent
import ru.evtatia.sdk.auth.utils.PlatformInfo
import javax.inject.Provider

/** What the account screens are built from: the account server's repositories, the config and the result. */
interface AccountComponent {
    val context: Context
    /**
     * Lazy, so Config is computed only on first access.
     */
    val lazyConfig: Lazy<Config>
    /**
     * ResultData is mutable, and the screens write into it what the result hands back.
     */
    val resultData: ResultData
    val accountApi: AccountApi
    val accountRepositoryParams: AccountRepositoryParams
    val hostProvider: HostProvider
    val tokenProvider: TokenProvider
    /**
     * May be null; SocialAccountRepositoryImpl built with a null token fails checkNotNull on every
     * call.
     */
    val accountToken: String?
    val socialAccountApi: SocialAccountApi
    val serverTimeRepository: ServerTimeRepository
    val loginRepository: LoginRepository
    val enrollmentRepository: EnrollmentRepository
    /**
     * These share types with loginRepository and enrollmentRepository, since ApiDependencies
     * returns the API itself as the repository.
     */
    val loginApi: LoginRepository
    val enrollmentApi: EnrollmentRepository
    /**
     * networkClient is typed as a HostProvider, matching the parameter ApiDependencies takes.
     */
    val networkClient: HostProvider
    val appInfo: String
    val deviceInfo: PlatformInfo
    val selectComponent: SelectComponent
    val clientAppParams: String
    /**
     * Analytics, profiler and event subscriber are optional; null means the host app supplied
     * none.
     */
    val analyticsLogger: AnalyticsLogger?
    val profiler: Profiler?
    val businessLogicEventsSubscriber: BusinessLogicEventSubscriber?
    val processMapperProvider: Provider<ProcessMapper>
    /**
     * These are functions rather than properties, so each call may build a new repository.
     */
    fun emailChangeRepository(): EmailChangeRepository
    fun phoneChangeRepository(): PhoneChangeRepository
    fun passwordChangeRepository(): PasswordChangeRepository
    fun passwordRecoveryRepository(): PasswordRecoveryRepository
}
