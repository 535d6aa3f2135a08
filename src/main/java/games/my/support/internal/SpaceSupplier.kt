/*
 * Shared supplier that returns a single space character for any string-producing slot.
 */
package games.my.support.internal

object SpaceSupplier : () -> String {
  private const val SPACE = " "
  override fun invoke(): String {
    return SPACE
  }
}
