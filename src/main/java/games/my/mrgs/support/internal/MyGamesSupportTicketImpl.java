/*
 * An immutable support ticket, built only through from() because the constructor is private.
 */
package games.my.mrgs.support.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.support.MRGSMyGamesSupportTicket;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyGamesSupportTicketImpl implements MRGSMyGamesSupportTicket {
    private final long ticketId;
    private final String status;

    private MyGamesSupportTicketImpl(long ticketId, String status) {
        this.ticketId = ticketId;
        this.status = status;
    }

    @NonNull
    public static MyGamesSupportTicketImpl from(@NonNull JSONObject json) throws JSONException {
        // A missing or non-numeric id throws JSONException and no ticket is made; a missing status
        // becomes an empty string, not null, so getStatus() never returns null for a parsed
        // ticket.
        return new MyGamesSupportTicketImpl(json.getLong("id"), json.optString("status"));
    }

    @Override
    public long getTicketId() {
        return ticketId;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSMyGamesSupportTicket{ticketId=" + ticketId + ", status='" + status + "'}";
    }
}
