/*
 * A ShowStep case that wraps a PasswordRecoveryProcess to be shown as a step.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess

internal data class ShowPasswordRecoveryStep(
    val passwordRecoveryProcess: PasswordRecoveryProcess
) : ShowStep()
