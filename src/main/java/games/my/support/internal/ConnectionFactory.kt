/*
 * Creates a new TicketManager from the owner's context, project and current holder values, routes
 * credential requests and unread-ticket changes back to the owner, then applies two flags from the
 * owner's params.
 */
package games.my.support.internal

class ConnectionFactory(private val owner: MGSupportImpl) : () -> TicketManager {
  override fun invoke(): TicketManager {
    return TicketManager(
        owner.context,
        owner.projectId,
        owner.credentialProviderHolder.value,
        owner.eventLoggerHolder.value,
        owner::onCentrifugeCredentialRequested,
        owner::onUnreadTicketsChanged
    ).apply {
      isTracking = owner.params.centrifugeEnabled
      isPaused = owner.params.canResetConnectionAttemptsToCentrifuge
    }
  }
}
