package games.my.mrgs.billing.internal.utils;

import androidx.annotation.NonNull;

import games.my.mrgs.billing.BankTransaction;
import games.my.mrgs.billing.internal.ValidationResultV2;

public final class BillingUtils {
    private BillingUtils() {
    }

    /** Puts the server's validation answer on the transaction the game receives. */
    public static void mergeTransactionData(@NonNull BankTransaction transaction, @NonNull ValidationResultV2 result) {
        transaction.setValidationResult(result.getOriginalJson().toString());
    }
}
