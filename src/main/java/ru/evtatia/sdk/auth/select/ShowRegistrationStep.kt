/*
 * A ShowStep case that wraps a RegistrationProcessEnterEmail to be shown as a step.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcessEnterEmail

internal data class ShowRegistrationStep(
    val registrationProcess: RegistrationProcessEnterEmail
) : ShowStep()
