/*
 * An action wrapping a Failure for the recovery branch of the password-enter flow.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.model.Failure

data class PasswordRecoveryFailure(val failure: Failure) : PasswordEnterAction()
