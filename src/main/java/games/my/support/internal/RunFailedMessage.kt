/*
 * Fixed prefix logged when a CancellableTask's action throws.
 */
package games.my.support.internal

internal object RunFailedMessage : () -> String {
    override fun invoke(): String {
        return "Run failed, cause: "
    }
}
