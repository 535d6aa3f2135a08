package ru.evtatia.sdk.auth.api.registrationV2.domain

/** The sign-in server's registration process. */
interface RegistrationV2Repository {
    /** A registration; after a social sign-in that found no account ([oauthProcessId]) it links that account. */
    suspend fun startRegistration(oauthProcessId: String? = null): RegistrationProcess

    suspend fun enterEmail(processId: String, email: String): RegistrationProcess

    suspend fun createPassword(processId: String, password: String): RegistrationProcess
}
