/*
 * Shared constant log supplier for the extra HTTP ticket-check request.
 */
package games.my.support.internal

internal object TicketCheckLog : () -> String {
  override fun invoke(): String {
    return "Make extra http check ticket request."
  }
}
