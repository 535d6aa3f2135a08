package ru.evtatia.sdk.auth.api.registrationV2.domain

/** The sign-in server's registration process. */
interface RegistrationV2Repository {
    suspend fun startRegistration(): RegistrationProcess
}
