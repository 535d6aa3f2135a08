/*
 * Static logging hooks for the purchase flow. Each method writes one fixed debug line through
 * MRGSLog.d and takes no arguments, so the line tells which step happened but not for which sku.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSLog;

/** Logs each step of a purchase. */
public final class BillingMetrics {
    private BillingMetrics() {
    }

    public static void logPurchasingEvent() {
        MRGSLog.d("MRGSBilling purchasing");
    }

    public static void logPurchasedEvent() {
        MRGSLog.d("MRGSBilling purchased");
    }

    public static void logCanceledEvent() {
        MRGSLog.d("MRGSBilling purchase cancelled");
    }

    public static void logFailedEvent() {
        MRGSLog.d("MRGSBilling purchase failed");
    }

    public static void logPendingEvent() {
        MRGSLog.d("MRGSBilling purchase pending");
    }

    public static void logConsumingFailedEvent() {
        MRGSLog.d("MRGSBilling consuming failed");
    }
}
