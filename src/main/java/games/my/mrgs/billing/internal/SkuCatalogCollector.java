/*
 * Fetches the store catalog from InAppPurchaseLibrary and builds Product2 objects only for the
 * requested SKUs. The constructor maps each requested SKU to its type, and collect stores the
 * callback and then requests the catalog. An error response is turned into an MRGSError and sent
 * to onFailed. Otherwise the JSON array is parsed one entry at a time, and entries that fail are
 * logged and skipped, so onSuccess receives whatever parsed. Products build up in one list held by
 * the instance, which is why FacebookBilling creates a new collector for each load.
 */
package games.my.mrgs.billing.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class SkuCatalogCollector implements Collector<List<Product2>> {

    private final Context context;
    private final List<Product2> products;
    /**
     * Maps each requested SKU to its type; if a SKU appears more than once in the pairs, the last
     * type seen wins.
     */
    private final Map<String, String> productTypes = new TreeMap<>();

    private Collector.ResultCallback<List<Product2>> resultCallback;

    public SkuCatalogCollector(
            @NonNull Context context,
            @NonNull Set<? extends MRGSPair<String, String>> pairs
    ) {
        this.context = context;
        // The pair count only sets the initial capacity; the list starts empty and is filled by
        // parseProducts.
        products = new ArrayList<>(pairs.size());
        for (MRGSPair<String, String> pair : pairs) {
            productTypes.put(pair.first, pair.second);
        }
    }


    @Override
    public void collect(@NonNull ResultCallback<List<Product2>> callback) {
        // The callback is stored before the request starts so that both the success path and the
        // error path can reach it.
        resultCallback = callback;

        requestCatalog();
    }

    /**
     * Initiates a request to retrieve the product catalog from the in-app purchase library.
     * <p>
     * This method calls {@link InAppPurchaseLibrary#getCatalog}
     * to fetch the list of available products from the store. The result of the request
     * is handled by the {@link #onCatalogResponse(GraphResponse)} callback.
     */
    void requestCatalog() {
        InAppPurchaseLibrary.getCatalog(context, new ValidationDaemonYHandler(this));
    }

    private void onCatalogResponse(GraphResponse response) {
        if (response.getError() != null) {
            onCatalogError(response.getError());
        } else {
            onCatalogLoaded(response.getJSONArray());
        }
    }

    private void onCatalogLoaded(@Nullable JSONArray array) {
        // A response with no array body still succeeds, with an empty product list.
        if (array != null) parseProducts(array);

        resultCallback.onSuccess(products);
    }

    private void parseProducts(@NonNull JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject skuDetails = array.getJSONObject(i);
                String productId = skuDetails.optString("productID");
                if (MRGSStringUtils.isEmpty(productId)) {
                    // Entries without a productID, or for SKUs that were not requested and so have
                    // no type, throw here and are skipped below; for example, a catalog holding x
                    // and y when only x was requested yields only x.
                    throw new IllegalStateException("Product id cannot be null or empty.");
                }
                String type = productTypes.get(productId);
                if (MRGSStringUtils.isEmpty(type)) {
                    throw new IllegalStateException("Product type cannot be null or empty.");
                }
                Product2 product = new Product2(skuDetails, type);
                products.add(product);
            } catch (Throwable th) {
                MRGSLog.d("MRGSBillingCollector error parse skuDetails: " + th);
            }
        }
    }

    private void onCatalogError(FacebookRequestError error) {
        MRGSLog.d("MRGSBillingCollector error loading skuDetails. Response message: " + error);
        MRGSError mrgsError = MRGSBillingError.facebook(error.getErrorCode(), error.getErrorMessage());
        resultCallback.onFailed(mrgsError);
    }
}
