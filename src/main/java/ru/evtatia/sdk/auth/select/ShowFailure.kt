/*
 * A Launcher case that carries a Failure to be shown.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.model.Failure

internal data class ShowFailure(val failure: Failure) : Launcher()
