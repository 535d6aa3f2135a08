package ru.evtatia.sdk.auth.api.serverTime

import org.threeten.bp.OffsetDateTime

/** The sign-in server's clock, against which a process's expireAt is checked. */
interface ServerTimeRepository {
    suspend fun now(): OffsetDateTime
}
