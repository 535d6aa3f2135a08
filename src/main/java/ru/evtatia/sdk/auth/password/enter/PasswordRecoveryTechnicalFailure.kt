/*
 * An action wrapping a FeatureFailure, the same payload type as PasswordEnterAttemptsLeftFailure.
 */
package ru.evtatia.sdk.auth.password.enter

import ru.evtatia.sdk.auth.api.model.FeatureFailure

data class PasswordRecoveryTechnicalFailure(val failure: FeatureFailure) : PasswordEnterAction()
