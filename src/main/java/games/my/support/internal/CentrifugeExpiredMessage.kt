/*
 * Supplies a fixed log text for a disconnect that ends an expired connection.
 */
package games.my.support.internal

object CentrifugeExpiredMessage : Producer<String> {
    override fun invoke(): String {
        return "OnCentrifugeDisconnected, expired - prepare and start another centrifuge"
    }
}
