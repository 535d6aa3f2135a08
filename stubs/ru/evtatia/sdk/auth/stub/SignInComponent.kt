// Stand-in for the sign-in SDK's DI components (sign-in and account) as the host app builds them: the server's repositories
// come from the in-memory SignInServer stand-in, and the account host is this machine (loopback).
package ru.evtatia.sdk.auth.stub

import android.content.Context
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.di.HostProvider
import ru.evtatia.sdk.auth.api.di.TokenProvider
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.api.di.auth.BusinessLogicEventSubscriber
import ru.evtatia.sdk.auth.api.di.auth.Profiler
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.auth.AuthProcessRouter
import ru.evtatia.sdk.auth.select.di.SelectComponent
import ru.evtatia.sdk.auth.utils.PlatformInfo
import javax.inject.Provider
import ru.evtatia.sdk.auth.api.di.AccountRepositoryParams
import ru.evtatia.sdk.auth.api.di.account.AccountComponent

class SignInComponent(
    override val context: Context,
    override val lazyConfig: Lazy<Config>,
    val server: SignInServer = SignInServer.shared,
    override val resultData: ResultData = ResultData(),
) : AuthComponent, AccountComponent {
    override val enrollmentRepository get() = server
    override val registrationV2Repository get() = server
    override val loginRepository get() = server
    override val passwordRecoveryRepository get() = server.passwordRecovery
    override val serverTimeRepository get() = server
    override val accountApi get() = server
    override val hostProvider = HostProvider { "127.0.0.1" }
    override val tokenProvider = TokenProvider { lazyConfig.value.accessToken }
    override val analyticsLogger: AnalyticsLogger? = null
    override val profiler: Profiler? = null
    override val businessLogicEventSubscriber: BusinessLogicEventSubscriber? = null
    override val processMapperProvider = Provider<ProcessMapper> { AuthProcessRouter(lazyConfig.value.productType) }
    override val accountRepositoryParams get() = AccountRepositoryParams(hostProvider, tokenProvider)
    override val accountToken get() = lazyConfig.value.accessToken
    override val socialAccountApi get() = server.socialAccounts
    override val clientAppParams get() = context.packageName
    override val loginApi get() = server
    override val enrollmentApi get() = server
    override val networkClient get() = hostProvider
    override val appInfo get() = clientAppParams
    override val deviceInfo get() = PlatformInfo.from(context)
    override val selectComponent = object : SelectComponent {}
    override val businessLogicEventsSubscriber get() = businessLogicEventSubscriber
    override fun emailChangeRepository() = server.emailChanges
    override fun phoneChangeRepository() = server.phoneChanges
    override fun passwordChangeRepository() = server.passwordChanges
    override fun passwordRecoveryRepository() = server.passwordRecovery
}
