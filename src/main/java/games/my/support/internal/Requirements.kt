/*
 * Argument checks that throw IllegalArgumentException for a null or empty string.
 */
package games.my.support.internal

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
internal inline fun CharSequence?.requireNotEmpty(): CharSequence {
    contract {
        returnsNotNull()
    }
    if (this == null || this.isEmpty()) throw IllegalArgumentException("Failed requirement.")
    return this
}

@ExperimentalContracts
internal inline fun String?.requireNotEmptyOrMessage(crossinline lazyMessage: () -> Any) {
    contract {
        callsInPlace(lazyMessage, InvocationKind.AT_MOST_ONCE)
    }

    if (this === null || isEmpty()) throw IllegalArgumentException(lazyMessage().toString())
}
