/*
 * Fixed log text for a centrifuge disconnect that ended in an error.
 */
package games.my.support.internal

internal object CentrifugeErrorMessage : () -> String {
    override fun invoke(): String {
        return "OnCentrifugeDisconnected, error - prepare and start another centrifuge"
    }
}
