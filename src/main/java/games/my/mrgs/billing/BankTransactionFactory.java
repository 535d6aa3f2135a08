package games.my.mrgs.billing;

import androidx.annotation.Nullable;

/** The transaction a product last took part in, for results that carry no store answer. */
final class BankTransactionFactory {
    private BankTransactionFactory() {
    }

    @Nullable
    static MRGSBillingEntities.MRGSBankTransaction fromProduct(@Nullable MRGSBillingProduct item) {
        if (!(item instanceof BillingProduct) || ((BillingProduct) item).transactionId == null) {
            return null;
        }
        final BillingProduct product = (BillingProduct) item;
        final BankTransaction transaction = new BankTransaction();
        transaction.setTransactionId(product.transactionId);
        transaction.setRawPurchaseResult(product.rawPurchaseInfo);
        return transaction;
    }
}
