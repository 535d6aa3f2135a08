/*
 * Value holder for one purchase's outcome as reported to MRGSBillingDelegate. The sku, product and
 * developer payload travel together with either a transaction or an error.
 */
package games.my.mrgs.billing;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

/** The outcome of one purchase: its transaction, or the error that ended it. */
public final class BankPurchaseResult implements MRGSBillingEntities.MRGSBankPurchaseResult {
    private final String sku;
    private final MRGSBillingProduct item;
    private final MRGSBillingEntities.MRGSBankTransaction transaction;
    private final MRGSError error;
    private final String developerPayload;

    /**
     * Error form: the transaction stays null. A bare null as the third argument does not compile,
     * since it fits both this constructor and the transaction form; cast it to pick one.
     */
    public BankPurchaseResult(String sku, MRGSBillingProduct item, MRGSError error, String developerPayload) {
        this(sku, item, null, error, developerPayload);
    }

    /**
     * Success form: the error stays null, which is how a result with a transaction is told apart
     * from a failed one.
     */
    public BankPurchaseResult(String sku, MRGSBillingProduct item, MRGSBillingEntities.MRGSBankTransaction transaction, String developerPayload) {
        this(sku, item, transaction, null, developerPayload);
    }

    /**
     * Does not check that only one of transaction and error is set; both or neither may be passed.
     */
    public BankPurchaseResult(String sku, MRGSBillingProduct item, MRGSBillingEntities.MRGSBankTransaction transaction, MRGSError error, String developerPayload) {
        this.sku = sku;
        this.item = item;
        this.transaction = transaction;
        this.error = error;
        this.developerPayload = developerPayload;
    }

    @Override
    public String getProductIdentifier() {
        return sku;
    }

    @Nullable
    @Override
    public MRGSBillingProduct getPurchaseItem() {
        return item;
    }

    @Nullable
    @Override
    public MRGSBillingEntities.MRGSBankTransaction getTransaction() {
        return transaction;
    }

    @Nullable
    @Override
    public MRGSError getError() {
        return error;
    }

    @Override
    public String getDeveloperPayload() {
        return developerPayload;
    }
}
