/*
 * Handles responses to cancel-deletion requests. It parses the response text as JSON and turns the
 * outcome into one call to SupportApiResultListener.onCancelAccountDeletion, passing the ticket id
 * read from the original request params. A transport failure gives code 1022. A missing or empty
 * response, a server "error" entry, or a missing "tickets" list give 1020. An empty list gives
 * 1023, and any non-empty list counts as success with a null error.
 */
package games.my.mrgs.support.internal.api;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

public final class CancelProfileDeletionHandler implements MRGSTransferManager.UploadListener {

    /**
     * Module init registers this handler under both names.
     */
    public static final String ACTION_REMOTE = "support_cancelProfileDeletion";
    public static final String ACTION_LOCALE = "cancelProfileDeletion";

    public final SupportApiResultListener resultListener;

    public CancelProfileDeletionHandler(@NonNull SupportApiResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Reads ticketId from the queued request's parameters. If it is missing or not a number, the
     * method returns -1.
     */
    private long findTicketId(@NonNull MRGSMap params) {
        try {
            // Casting to Number accepts an Integer or a Long from the stored params. A missing key
            // or a non-numeric value throws and falls through to -1.
            long ticketId = ((Number) params.get("ticketId")).longValue();
            return ticketId;
        } catch (Throwable ignore) {
        }
        return -1;
    }

    private void onFailure(long ticketId, int code, String error) {
        MRGSLog.d("MRGSMyGamesSupport#cancelAccountDeletion failed: " + error);

        MRGSError mrgsError = new MRGSError(code, error);
        resultListener.onCancelAccountDeletion(ticketId, mrgsError);
    }

    @Override
    public void uploadFailed(MRGSMap response, String error, MRGSMap params) {
        // The transport error text is logged only. The listener always receives the fixed message
        // "Request error."
        MRGSLog.error("MRGSMyGamesSupport#cancelAccountDeletion failed: " + error);

        MRGSError mrgsError = new MRGSError(1022, "Request error.");
        resultListener.onCancelAccountDeletion(findTicketId(params), mrgsError);
    }

    @Override
    public void uploadFinished(String data, MRGSMap params) {

        MRGSMap result = MRGSJson.mapWithString(data);

        if (result == null) {
            return;
        }

        Object action = result.valueForKey("action");
        if (action == null) {
            return;
        }

        // A "response" value that is not a map throws ClassCastException here. That exception
        // escapes this method instead of being reported to the listener.
        @SuppressWarnings("unchecked") MRGSMap response = (MRGSMap)result.get("response");
        if (response == null || response.isEmpty()) {
            onFailure(findTicketId(params), 1020, "response is null");
            return;
        }

        // The key's presence alone marks failure. An empty message is replaced with "Unknown
        // error.", so the listener never gets a blank text.
        if (response.containsKey("error")) {
            String message = (String) response.get("error");
            if (MRGSStringUtils.isEmpty(message)) {
                message = "Unknown error.";
            }

            onFailure(findTicketId(params), 1020, message);
            return;
        }

        MRGSList ticketList = (MRGSList)response.get("tickets");

        if (ticketList == null) {
            onFailure(findTicketId(params), 1020, "response is empty");
            return;
        }

        // For example, {"response":{"tickets":[]}} reports 1023 "Ticket not found.", while one
        // ticket entry reports success.
        if (ticketList.isEmpty()) {
            onFailure(findTicketId(params), 1023, "Ticket not found.");
            return;
        }

        MRGSLog.d("MRGSMyGamesSupport#cancelAccountDeletion success");
        resultListener.onCancelAccountDeletion(findTicketId(params), null);
    }
}
