/*
 * A Launcher case for creating an account, with process id, optional prefilled email, back-stack
 * flag and process type.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.ProcessType

internal data class CreateNewAccount(
    val processId: String,
    val prefilledEmail: String?,
    val addToBackStack: Boolean,
    val processType: ProcessType,
) : Launcher()
