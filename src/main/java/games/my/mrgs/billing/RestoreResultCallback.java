/*
 * Takes the owned purchases found by a restore and runs each through
 * FacebookCloudBilling.processPurchase. The restore ends when onPurchaseFinished empties the
 * queue, or here at once when nothing was found; a failed lookup only clears the flag and posts no
 * completion.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.Purchase2;

import java.util.List;

class RestoreResultCallback implements Collector.ResultCallback<List<Purchase2>> {
    final FacebookCloudBilling owner;

    RestoreResultCallback(FacebookCloudBilling owner) {
        this.owner = owner;
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        owner.restoreRunning = false;
        MRGSLog.d("restoreTransaction error, cause: " + error.getErrorText());
    }

    @Override
    public void onSuccess(@NonNull List<Purchase2> purchases) {
        owner.pendingRestoredPurchases.addAll(purchases);
        if (owner.pendingRestoredPurchases.isEmpty()) {
            MRGSLog.d("restoreTransaction list is empty");
            owner.restoreRunning = false;
            owner.postRestoreCompleted();
        } else {
            for (Purchase2 purchase : owner.pendingRestoredPurchases) {
                owner.processPurchase(purchase);
            }
        }
    }
}
