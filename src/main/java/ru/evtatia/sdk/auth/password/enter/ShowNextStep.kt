/*
 * An effect carrying an AuthProcess, the same payload type as EnterPasswordSuccess.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.AuthProcess

data class ShowNextStep(val process: AuthProcess) : PasswordEnterEffect()
