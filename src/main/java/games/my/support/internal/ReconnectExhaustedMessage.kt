/*
 * Fixed log text for when the reconnect attempts run out.
 */
package games.my.support.internal

internal object ReconnectExhaustedMessage : () -> String {
    override fun invoke(): String {
        return "ReconnectCentrifugeWithDelay: attempts exhausted, start http checking."
    }
}
