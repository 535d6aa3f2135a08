/*
 * Wraps a non-exported BroadcastReceiver for the purchases-updated action. On each intent it asks
 * BillingHelper for a result and a purchase list and forwards both to the
 * PurchasesUpdatedListener. register and unregister are synchronized and check the registered
 * flag. Repeated calls in the same direction are therefore no-ops, and the receiver is never
 * registered twice.
 */
package games.my.mrgs.billing.internal.mygames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import games.my.mrgs.billing.internal.PurchasesUpdatedListener;

import java.util.List;

final class PurchaseUpdatesReceiverRegistry {

    static final String purchasesUpdatedAction = "games.my.mrgs.mygames.billing.PURCHASES_UPDATED";

    private final PurchaseBroadcastReceiver receiver;
    private final Context context;
    private final PurchasesUpdatedListener listener;
    /**
     * Read and written only inside the synchronized register and unregister, under this object's
     * monitor.
     */
    private boolean registered;

    PurchaseUpdatesReceiverRegistry(@NonNull final Context context, @NonNull final PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        this.receiver = new PurchaseBroadcastReceiver();
    }

    final synchronized void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    @NonNull
    final PurchasesUpdatedListener getListener() {
        return listener;
    }

    final synchronized void register() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter(purchasesUpdatedAction);
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
            ContextCompat.registerReceiver(context, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
    }

    private final class PurchaseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            final MyGamesAuthResult result = BillingHelper.resultFromIntent(intent);
            // purchases is null when the intent lacks valid purchase data; the listener receives
            // the null as is, alongside the result.
            final List<PurchaseData> purchases = BillingHelper.retrievePurchases(intent.getExtras());
            listener.onPurchasesUpdated(result, purchases);
        }
    }
}
