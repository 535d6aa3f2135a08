/*
 * Static factories that wrap a code and a text into a new MRGSError. The error's domain names the
 * source: MRGSBilling itself or one of the stores.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;

/** Billing errors, each in the domain of the store that raised it. */
public final class MRGSBillingError {
    public static final int UNKNOWN_PRODUCT = 100;

    private MRGSBillingError() {
    }

    public static MRGSError MRGSBillingError(int code, String text) {
        return new MRGSError("MRGSBilling", code, text);
    }

    public static MRGSError amazon(int code, String text) {
        return new MRGSError("Amazon", code, text);
    }

    public static MRGSError samsung(int code, String text) {
        return new MRGSError("Samsung", code, text);
    }

    public static MRGSError huawei(int code, String text) {
        return new MRGSError("Huawei", code, text);
    }

    public static MRGSError facebook(int code, String text) {
        return new MRGSError("Facebook", code, text);
    }

    /**
     * Gives the same result as facebook(code, text).
     */
    public static MRGSError facebookError(int code, String text) {
        return facebook(code, text);
    }

    /**
     * For sku gold this gives domain MRGSBilling, code 100 and the text "Unknown product: gold".
     */
    public static MRGSError unknownProduct(String sku) {
        return MRGSBillingError(UNKNOWN_PRODUCT, "Unknown product: " + sku);
    }
}
