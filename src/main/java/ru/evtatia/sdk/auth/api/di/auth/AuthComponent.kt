package ru.evtatia.sdk.auth.api.di.auth

import android.content.Context
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.di.AccountApi
import ru.evtatia.sdk.auth.api.di.HostProvider
import ru.evtatia.sdk.auth.api.di.TokenProvider
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.passwordRecovery.PasswordRecoveryRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationV2Repository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.router.ProcessMapper
import javax.inject.Provider

/** What the sign-in screens are built from: the server's repositories, the config and the result. */
interface AuthComponent {
    val context: Context
    val lazyConfig: Lazy<Config>
    val resultData: ResultData
    val enrollmentRepository: EnrollmentRepository
    val registrationV2Repository: RegistrationV2Repository
    val loginRepository: LoginRepository
    val passwordRecoveryRepository: PasswordRecoveryRepository
    val serverTimeRepository: ServerTimeRepository
    val accountApi: AccountApi
    val hostProvider: HostProvider
    val tokenProvider: TokenProvider
    val analyticsLogger: AnalyticsLogger?
    val profiler: Profiler?
    val businessLogicEventSubscriber: BusinessLogicEventSubscriber?
    val processMapperProvider: Provider<ProcessMapper>
}

/** Times the sign-in steps for the host app. */
fun interface Profiler {
    fun mark(step: String)
}

/** The host app's listener for what the sign-in flow changed on the account. */
fun interface BusinessLogicEventSubscriber {
    fun onEvent(event: String)
}
