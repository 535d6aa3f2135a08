/*
 * Disconnect log text naming the centrifuge client, which prints as "null" when absent.
 */
package games.my.support.internal

internal class CentrifugeReconnectMessage(
    private val centrifuge: CentrifugeClient?
) : () -> String {
    override fun invoke(): String {
        return "OnCentrifugeDisconnected, centrifuge($centrifuge) will be reconnected"
    }
}
