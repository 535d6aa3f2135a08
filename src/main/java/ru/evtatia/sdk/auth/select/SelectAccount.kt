/*
 * A Launcher case for choosing an account, with uid, process type, process id and an optional
 * OffsetDateTime expiry.
 */
package ru.evtatia.sdk.auth.select

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ProcessType

internal data class SelectAccount(
    val uid: String,
    val processType: ProcessType,
    val processId: String,
    val expireAt: OffsetDateTime?,
) : Launcher()
