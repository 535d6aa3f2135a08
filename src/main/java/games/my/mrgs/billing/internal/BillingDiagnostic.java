/*
 * Keeps one counter for each kind of billing request and logs the running total each time a
 * request is counted.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSLog;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the billing calls the game makes, and logs each. */
public final class BillingDiagnostic {
    private final AtomicInteger productLoads = new AtomicInteger();
    private final AtomicInteger restores = new AtomicInteger();
    private final AtomicInteger purchases = new AtomicInteger();

    public void loadProducts() {
        // incrementAndGet makes the count include this call and keeps counts distinct across
        // threads: the first call logs 1, the second logs 2.
        MRGSLog.d("MRGSBilling diagnostic: products requested " + productLoads.incrementAndGet() + " time(s)");
    }

    public void restoreTransactions() {
        MRGSLog.d("MRGSBilling diagnostic: restore requested " + restores.incrementAndGet() + " time(s)");
    }

    public void buyProduct() {
        MRGSLog.d("MRGSBilling diagnostic: purchase requested " + purchases.incrementAndGet() + " time(s)");
    }
}
