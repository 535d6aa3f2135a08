package ru.evtatia.sdk.auth.api.registrationV2.domain

/** The sign-in server's registration process. */
interface RegistrationV2Repository {
    suspend fun startRegistration(): RegistrationProcess

    suspend fun enterEmail(processId: String, email: String): RegistrationProcess

    suspend fun createPassword(processId: String, password: String): RegistrationProcess
}
