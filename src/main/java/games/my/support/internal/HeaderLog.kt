/*
 * Formats a map entry as "key: value"; a key that is not a String throws ClassCastException on
 * invoke.
 */
package games.my.support.internal

class HeaderLog(
    private val entry: Map.Entry<*, *>
) : () -> String {
  override fun invoke(): String {
    return "${entry.key as String?}: ${entry.value}"
  }
}
