/*
 * Supplies the received-control-code log text; the byte prints as a signed decimal.
 */
package games.my.support.internal

internal class ControlCodeLog(private val controlCode: Byte) : () -> String {
  override fun invoke(): String {
    return "Received control code: $controlCode"
  }
}
