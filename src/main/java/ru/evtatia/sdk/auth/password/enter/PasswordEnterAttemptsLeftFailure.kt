/*
 * An action wrapping a FeatureFailure, unlike the plain Failure carried by PasswordEnterFailure.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.model.FeatureFailure

data class PasswordEnterAttemptsLeftFailure(val failure: FeatureFailure) : PasswordEnterAction()
