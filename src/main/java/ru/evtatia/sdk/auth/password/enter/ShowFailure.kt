/*
 * An effect rather than an action: a PasswordEnterEffect that wraps a Failure.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.model.Failure

data class ShowFailure(val failure: Failure) : PasswordEnterEffect()
