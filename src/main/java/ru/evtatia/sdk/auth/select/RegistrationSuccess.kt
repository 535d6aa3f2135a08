/*
 * A Launcher case that carries the RegistrationProcessEnterEmail of a successful registration.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessEnterEmail

internal data class RegistrationSuccess(
    val registrationProcess: RegistrationProcessEnterEmail
) : Launcher()
