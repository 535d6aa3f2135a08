/*
 * Maps an Amazon purchase response's request status to the error code and text the game receives.
 */
package games.my.mrgs.billing.internal;

import com.amazon.device.iap.model.PurchaseResponse;

/** The error code and text a failed Amazon purchase reports to the game. */
final class AmazonErrors {
    private AmazonErrors() {
    }

    static int getErrorCode(PurchaseResponse response) {
        // The code is the status's position in Amazon's RequestStatus enum, so it follows that
        // enum's declaration order.
        return response.getRequestStatus().ordinal();
    }

    static String getErrorMessage(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case INVALID_SKU:
                return "The sku is not available in the Appstore";
            case ALREADY_PURCHASED:
                return "The item is already owned";
            case NOT_SUPPORTED:
                return "Purchases are not supported on this device";
            default:
                // Every other status, FAILED included, shares this text.
                return "The purchase failed or was cancelled";
        }
    }
}
