/*
 * Bundles a query-purchases listener with a purchase list, a pending queue and a PurchaseClient.
 * Each is a public final field, set once by the constructor.
 */
package games.my.mrgs.billing.internal;

import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.QueryPurchasesListener;

import java.util.List;
import java.util.Queue;

public final class QueryPurchasesRelay implements QueryPurchasesListener {
    public final QueryPurchasesListener listener;
    public final List purchases;
    public final Queue pendingQueue;
    public final PurchaseClient client;

    public QueryPurchasesRelay(QueryPurchasesListener listener, List purchases, Queue pendingQueue, PurchaseClient client) {
        this.listener = listener;
        this.purchases = purchases;
        this.pendingQueue = pendingQueue;
        this.client = client;
    }
}
