/*
 * Callbacks for the two account-deletion requests, each with a nullable result and a nullable
 * error; the cancel callback reports the ticket id it concerned.
 */
package games.my.mrgs.support.internal.api;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.support.MRGSMyGamesSupportTicket;

/** Receives the results of the account-deletion requests. */
public interface SupportApiResultListener {
    void onRequestAccountDeletion(@Nullable MRGSMyGamesSupportTicket ticket, @Nullable MRGSError error);

    void onCancelAccountDeletion(long ticketId, @Nullable MRGSError error);
}
