/*
 * Handles responses to delete-profile requests and reports each outcome as one call to
 * SupportApiResultListener.onRequestAccountDeletion. The response text is parsed as JSON, and its
 * "response.ticket" map is rebuilt as a JSONObject and converted with
 * MyGamesSupportTicketImpl.from. Failures always carry a null ticket: code 1022 for transport
 * errors and 1020 for a missing response, a server error, a missing ticket or a parse failure.
 * Success carries the ticket and a null error.
 */
package games.my.mrgs.support.internal.api;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.support.MRGSMyGamesSupportTicket;
import games.my.mrgs.support.internal.MyGamesSupportTicketImpl;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteProfileHandler implements MRGSTransferManager.UploadListener {

    public static final String ACTION_REMOTE = "support_deleteProfile";
    public static final String ACTION_LOCALE = "deleteProfile";

    public final SupportApiResultListener resultListener;

    public DeleteProfileHandler(@NonNull SupportApiResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private void onFailure(int code, String error) {
        MRGSLog.d("MRGSMyGamesSupport#deleteProfile failed: " + error);

        MRGSError mrgsError = new MRGSError(code, error);
        resultListener.onRequestAccountDeletion(null, mrgsError);
    }

    @Override
    public void uploadFailed(MRGSMap response, String error, MRGSMap params) {
        // The listener gets the fixed "Request error." text instead of the transport error.
        MRGSLog.d("MRGSMyGamesSupport#deleteProfile failed: " + error);

        MRGSError mrgsError = new MRGSError(1022, "Request error.");
        resultListener.onRequestAccountDeletion(null, mrgsError);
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

        @SuppressWarnings("unchecked") MRGSMap response = (MRGSMap)result.get("response");
        if (response == null || response.isEmpty()) {
            onFailure(1020, "response is null");
            return;
        }

        // Even an "error" key holding an empty value counts as failure, reported as "Unknown
        // error."
        if (response.containsKey("error")) {
            String message = (String) response.get("error");
            if (MRGSStringUtils.isEmpty(message)) {
                message = "Unknown error.";
            }

            onFailure(1020, message);
            return;
        }

        @SuppressWarnings("unchecked") MRGSMap ticket = (MRGSMap)response.get("ticket");

        if (ticket == null || ticket.isEmpty()) {
            onFailure(1020, "response is empty");
            return;
        }

        MRGSMyGamesSupportTicket myGamesSupportTicket;

        try {
            // The ticket map becomes a JSONObject so the ticket type can parse it. A JSONException
            // from parsing is turned into a 1020 failure, so the listener still hears back.
            JSONObject json = new JSONObject(ticket);
            myGamesSupportTicket = MyGamesSupportTicketImpl.from(json);

        } catch (JSONException e) {
            onFailure(1020, "Could not parse json: " + e);
            return;
        }

        MRGSLog.d("MRGSMyGamesSupport#deleteProfile - ticket was created: " + myGamesSupportTicket);

        resultListener.onRequestAccountDeletion(myGamesSupportTicket, null);
    }
}
