/*
 * An action bundling the password with the process type and id; CheckExpiration carries these plus
 * expireAt.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.ProcessType

data class Submit(val password: String, val processType: ProcessType, val processId: String) : PasswordEnterAction()
