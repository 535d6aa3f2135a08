package games.my.mrgs.support;

/** A support ticket, such as the one an account-deletion request creates. */
public interface MRGSMyGamesSupportTicket {
    long getTicketId();

    String getStatus();
}
