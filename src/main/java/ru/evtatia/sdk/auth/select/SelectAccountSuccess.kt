/*
 * A Launcher case that carries the LoginProcess after account selection succeeds.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.login.model.LoginProcess

internal data class SelectAccountSuccess(val loginProcess: LoginProcess) : Launcher()
