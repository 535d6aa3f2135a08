/*
 * Takes the catalog collected for one products request. On success it stores each product in the
 * owning FacebookCloudBilling and reports the loaded products along with every requested sku that
 * didn't come back; on failure it reports the error. Both outcomes reach the delegate on the UI
 * thread.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.JsonBillingProduct;
import games.my.mrgs.utils.MRGSPair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class ProductsResultCallback implements Collector.ResultCallback<List<JsonBillingProduct>> {
    final FacebookCloudBilling owner;
    final MRGSBillingEntities.MRGSBankProductsRequest request;

    ProductsResultCallback(FacebookCloudBilling owner, MRGSBillingEntities.MRGSBankProductsRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        owner.postProductsError(BankProductsResponse.newInstance(error));
    }

    @Override
    public void onSuccess(@NonNull List<JsonBillingProduct> items) {
        for (JsonBillingProduct item : items) {
            owner.storeProduct(item);
        }

        // If the request lists a, b and c and the catalog returns a and d, then a and d are stored
        // and reported as loaded, and b and c are listed as invalid.
        final List<String> invalidProductSKUs = new LinkedList<>();
        Set<String> loadedProductsSks = new HashSet<>();
        for (JsonBillingProduct item : items) {
            loadedProductsSks.add(item.getSku());
        }
        for (MRGSPair<String, String> pair : request.getItems()) {
            if (!loadedProductsSks.contains(pair.first)) {
                invalidProductSKUs.add(pair.first);
            }
        }
        BankProductsResponse response =
            BankProductsResponse.newInstance(items, invalidProductSKUs);
        owner.postProductsLoaded(response);
    }
}
