/*
 * A ShowStep case that wraps a LoginProcess to be shown as a step.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.login.model.LoginProcess

internal data class ShowLoginStep(val loginProcess: LoginProcess) : ShowStep()
