/*
 * Receives the purchase collector's result for a restore and reports it to the owning
 * FacebookBilling. On success each Purchase2 is wrapped in a PurchaseRecord and appended to the
 * shared list. On failure the error is only logged and completion is still reported with the list
 * as it stands, so a restore never reports an error.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;

import java.util.List;

class RestoreCallback implements Collector.ResultCallback<List<Purchase2>> {

    final FacebookBilling owner;
    final List restored;

    RestoreCallback(FacebookBilling owner, List restored) {
        this.owner = owner;
        this.restored = restored;
    }

    @Override
    public void onFailed(@NonNull MRGSError mrgsError) {
        MRGSLog.d("MRGSBilling restoreTransaction error, cause: " + mrgsError.getErrorText());
        owner.notifyRestoreCompleted(restored);
    }

    @Override
    public void onSuccess(@NonNull List<Purchase2> result) {
        for (Purchase2 purchase : result) {
            restored.add(new PurchaseRecord(purchase));
        }
        owner.notifyRestoreCompleted(restored);
    }
}
