/*
 * An action carrying a PasswordRecoveryProcess rather than an AuthProcess.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.passwordRecovery.model.PasswordRecoveryProcess

data class PasswordRecoverySuccess(val process: PasswordRecoveryProcess) : PasswordEnterAction()
