/*
 * An action whose only payload is an AuthProcess for the password-enter flow.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.AuthProcess

data class EnterPasswordSuccess(val process: AuthProcess) : PasswordEnterAction()
