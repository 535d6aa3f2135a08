package ru.evtatia.sdk.auth.router

import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

/** Turns the server's next process step into the route of the screen that shows it. */
interface ProcessMapper {
    fun mapProcess(process: AuthProcess): Route

    fun mapRegistrationProcess(process: RegistrationProcess): Route
}
