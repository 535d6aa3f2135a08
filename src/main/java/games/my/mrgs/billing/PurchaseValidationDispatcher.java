/*
 * Turns the game-services server's answers on the billing action into calls on an
 * OnPurchaseValidationListener. register wraps a listener and adds it to the service's upload
 * listeners for MRGSTransferManager.BILLING_ACTION. From then on, each finished upload is parsed
 * for its response object and reported as a success or a failure, and each failed upload becomes a
 * failure with code 0.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.internal.ValidationResultV2;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;

import org.json.JSONObject;

/** Hands the server's answers to purchases sent with sendBillingParams to the back end that sent them. */
final class PurchaseValidationDispatcher implements MRGSTransferManager.UploadListener {
    private final OnPurchaseValidationListener listener;

    private PurchaseValidationDispatcher(@NonNull OnPurchaseValidationListener listener) {
        this.listener = listener;
    }

    /**
     * Requires the service instance to be an MRGServiceImpl, since the cast throws otherwise.
     */
    static void register(@NonNull OnPurchaseValidationListener listener) {
        ((MRGServiceImpl) MRGService.getInstance()).registerUploadListener(MRGSTransferManager.BILLING_ACTION, new PurchaseValidationDispatcher(listener));
    }

    @Override
    public void uploadFinished(String data, MRGSMap params) {
        final JSONObject response;
        try {
            // Any parse failure, including a body without a response object, becomes requestFail
            // with code 0 and no sku.
            response = new JSONObject(data).getJSONObject("response");
        } catch (Exception e) {
            listener.requestFail(0, "Unreadable validation answer: " + e.getMessage(), null, params);
            return;
        }
        if (response.has("error")) {
            // A missing code gives 0, and a missing productId gives a null sku.
            listener.requestFail(response.optInt("code"), response.optString("error"), response.optString("productId", null), params);
        } else {
            // requestSuccess takes a non-null map, so a missing params map is replaced by an empty
            // one.
            listener.requestSuccess(new ValidationResultV2(response), params != null ? params : new MRGSMap());
        }
    }

    @Override
    public void uploadFailed(MRGSMap request, String error, MRGSMap params) {
        MRGSLog.d("MRGSBilling purchase validation failed: " + error);
        listener.requestFail(0, error, null, params);
    }
}
