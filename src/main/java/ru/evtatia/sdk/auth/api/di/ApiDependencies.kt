package ru.evtatia.sdk.auth.api.di

import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.utils.PlatformInfo

/**
 * The sign-in server's repositories over its APIs. The host's API client already sends each call
 * to its host with the app's and device's names, so a repository is its API.
 */
object ApiDependencies {
    fun loginRepository(loginApi: LoginRepository, networkClient: HostProvider, serverTimeRepository: ServerTimeRepository, appInfo: String, deviceInfo: PlatformInfo): LoginRepository =
        loginApi

    fun enrollmentRepository(enrollmentApi: EnrollmentRepository, networkClient: HostProvider, serverTimeRepository: ServerTimeRepository, appInfo: String): EnrollmentRepository =
        enrollmentApi
}
