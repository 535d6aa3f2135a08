/*
 * Turns the catalog collector's result into product notifications on the owner, and forwards
 * failures unchanged. On success it gathers the returned SKUs into a set and collects each
 * requested SKU, taken from the first element of its pair, that the store did not return. For
 * example, requesting a and b when only a comes back reports a as loaded and b as not loaded.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.MRGSPair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class SkuCallback implements Collector.ResultCallback<List<Product2>> {

    final FacebookBilling owner;
    final Set pairs;

    SkuCallback(FacebookBilling owner, Set pairs) {
        this.owner = owner;
        this.pairs = pairs;
    }

    @Override
    public void onFailed(@NonNull MRGSError mrgsError) {
        owner.notifyProductsFailed(mrgsError);
    }

    @Override
    public void onSuccess(@NonNull List<Product2> result) {
        Set<String> skuFromStore = new HashSet<>();
        for (Product2 product : result) skuFromStore.add(product.getSku());

        List<String> notLoaded = new LinkedList<>();
        for (Object o : pairs) {
            MRGSPair pair = (MRGSPair) o;
            String sku = (String) pair.first;
            if (!skuFromStore.contains(sku)) notLoaded.add(sku);
        }
        owner.notifyProductsLoaded(result, notLoaded);
    }
}
