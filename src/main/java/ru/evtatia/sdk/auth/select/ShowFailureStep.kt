/*
 * A ShowStep case that wraps a Failure; its toString prints the name ShowFailure instead.
 */
package ru.evtatia.sdk.auth.select

import ru.evtatia.sdk.auth.api.model.Failure

internal data class ShowFailureStep(val failure: Failure) : ShowStep() {
    override fun toString(): String = "ShowFailure(failure=$failure)"
}
