package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.MRGSPair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Product-details callback. It forwards a failure to billing.reportError. On success it works out
 * which requested SKUs the store did not return, using the first element of each pair, and passes
 * the loaded products with those SKUs to onProductsLoaded.
 */
class UnknownSkuCallback implements Collector.ResultCallback<List<HuaweiProduct>> {
    final HuaweiBilling billing;
    /**
     * The raw set holds the requested pairs, whose first element is the SKU.
     */
    final Set pairs;

    UnknownSkuCallback(HuaweiBilling billing, Set pairs) {
        this.billing = billing;
        this.pairs = pairs;
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        billing.reportError(error);
    }

    @Override
    public void onSuccess(@NonNull List<HuaweiProduct> result) {
        // A hash set makes each lookup below constant time.
        final Set<String> knownIds = new HashSet<>();
        for (HuaweiProduct details : result) {
            knownIds.add(details.getSku());
        }

        final List<String> unknownIds = new LinkedList<>();
        // Example: requested pairs with SKUs a and b, and a result holding only a, give unknownIds
        // [b].
        for (MRGSPair product : (Set<MRGSPair>) pairs) {
            if (!knownIds.contains(product.first)) {
                unknownIds.add((String) product.first);
            }
        }

        billing.onProductsLoaded(result, unknownIds);
    }
}
