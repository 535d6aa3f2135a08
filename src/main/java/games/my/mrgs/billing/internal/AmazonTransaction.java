/*
 * Wraps an Amazon receipt, its user data and the game's payload as a bank transaction whose id is
 * the receipt id.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.Nullable;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import games.my.mrgs.billing.MRGSBillingEntities;

/** An Amazon receipt with the user it belongs to and the game's payload. */
final class AmazonTransaction implements MRGSBillingEntities.MRGSBankTransaction {
    private final Receipt receipt;
    private final UserData userData;
    private final String developerPayload;

    /**
     * Any of the three may be null; getters that read a missing receipt or missing user data
     * return null instead of throwing.
     */
    AmazonTransaction(@Nullable Receipt receipt, @Nullable UserData userData, @Nullable String developerPayload) {
        this.receipt = receipt;
        this.userData = userData;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return receipt == null ? null : receipt.getReceiptId();
    }

    public String getSku() {
        return receipt == null ? null : receipt.getSku();
    }

    public String getUserId() {
        return userData == null ? null : userData.getUserId();
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String getTransactionId() {
        // Without a receipt, the transaction id is null.
        return getOrderId();
    }
}
