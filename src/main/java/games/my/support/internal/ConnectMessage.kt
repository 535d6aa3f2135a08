/*
 * Constant "#connect" log text, supplied as a function that returns a string.
 */
package games.my.support.internal

internal object ConnectMessage : () -> String {
    override fun invoke(): String {
        return "#connect"
    }
}
