/*
 * Maps the game's product type strings to Huawei's integer price types and back, so both
 * directions agree.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.Nullable;

/** Huawei's price types for the game's product types: "cons" 0, "nonc" 1, "subs" 2. */
final class PriceTypes {
    static final int CONSUMABLE = 0;
    static final int NON_CONSUMABLE = 1;
    static final int SUBSCRIPTION = 2;

    private PriceTypes() {
    }

    static int fromSkuType(@Nullable String type) {
        if ("subs".equals(type)) return SUBSCRIPTION;
        // Any other string, null included, falls to consumable, and toSkuType turns any int other
        // than 1 or 2 into "cons".
        return "nonc".equals(type) ? NON_CONSUMABLE : CONSUMABLE;
    }

    static String toSkuType(int priceType) {
        if (priceType == SUBSCRIPTION) return "subs";
        return priceType == NON_CONSUMABLE ? "nonc" : "cons";
    }
}
