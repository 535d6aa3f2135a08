/*
 * An action wrapping a general Failure; data class equality compares that failure.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.model.Failure

data class PasswordEnterFailure(val failure: Failure) : PasswordEnterAction()
