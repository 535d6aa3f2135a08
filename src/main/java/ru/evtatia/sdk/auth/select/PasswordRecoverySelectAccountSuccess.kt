/*
 * A Launcher case that carries the PasswordRecoveryProcess after account selection for password
 * recovery succeeds.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess

internal data class PasswordRecoverySelectAccountSuccess(
    val passwordRecoveryProcess: PasswordRecoveryProcess
) : Launcher()
