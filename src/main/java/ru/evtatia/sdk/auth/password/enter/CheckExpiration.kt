/*
 * An action that bundles the entered password with the process type, process id and an expiry time
 * that carries a zone offset.
 */
package ru.evtatia.sdk.auth.password.enter

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ProcessType

data class CheckExpiration(
    val password: String,
    val processType: ProcessType,
    val processId: String,
    val expireAt: OffsetDateTime,
) : PasswordEnterAction()
