/*
 * Holds the email address a receipt was sent to and the white-label flag. Equality is by value
 * over both fields, so separately built states with the same content compare equal.
 */
package ru.rustore.sdk.pay.internal

internal class ReceiptSendingSuccessState(
    val emailValue: String,
    val whiteLabelEnabled: Boolean,
) {

    /**
     * The reference check returns early when a state is compared with itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiptSendingSuccessState) return false

        if (emailValue != other.emailValue) return false
        if (whiteLabelEnabled != other.whiteLabelEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = emailValue.hashCode()
        // Combines the two field hashes with the multiplier 31, using the same fields that equals
        // compares.
        result = 31 * result + whiteLabelEnabled.hashCode()
        return result
    }

    override fun toString(): String = buildString {
        append("SuccessReceiptSendingState(")
        append("emailValue=")
        append(emailValue)
        append(", whiteLabelEnabled=")
        append(whiteLabelEnabled)
        append(')')
    }
}
