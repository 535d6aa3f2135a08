/*
 * Groups the requested SKUs by price type when built, then on collect sends one catalog query per
 * group and adds each answer's products to one shared list. A countdown of outstanding queries
 * decides when that list goes to the callback. A failure flag stops later answers from reporting,
 * so the callback gets at most one outcome per collect.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;

import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Loads the requested products from Huawei's catalog, one request per price type, and hands them
 * over once every request has answered; the first failure is reported instead.
 */
final class ProductDetailsCollector implements Collector<List<HuaweiProduct>> {
    private final IapClient client;
    /**
     * A TreeMap keeps the keys sorted, so queries go out in price-type order 0, 1, 2.
     */
    private final Map<Integer, List<String>> skusByPriceType = new TreeMap<>();
    private final List<HuaweiProduct> products = new ArrayList<>();
    private int waiting;
    private boolean failed;

    ProductDetailsCollector(@NonNull IapClient client, @NonNull Set<? extends MRGSPair<String, String>> pairs) {
        this.client = client;
        for (MRGSPair<String, String> pair : pairs) {
            // A pair ("gem", "subs") lands in group 2; an unknown or null type lands in group 0.
            final int priceType = PriceTypes.fromSkuType(pair.second);
            if (!skusByPriceType.containsKey(priceType)) skusByPriceType.put(priceType, new ArrayList<>());
            skusByPriceType.get(priceType).add(pair.first);
        }
    }

    @Override
    public void collect(@NonNull ResultCallback<List<HuaweiProduct>> callback) {
        // With no pairs the count is 0 and no query is sent, so the callback is never called.
        waiting = skusByPriceType.size();
        for (Map.Entry<Integer, List<String>> entry : skusByPriceType.entrySet()) {
            final ProductInfoReq request = new ProductInfoReq();
            request.setPriceType(entry.getKey());
            request.setProductIds(entry.getValue());
            client.obtainProductInfo(request)
                    .addOnSuccessListener(result -> {
                        for (ProductInfo info : result.getProductInfoList()) products.add(new HuaweiProduct(info));
                        // Every success counts down, but only the last one delivers, and only if
                        // nothing failed: with two groups the count goes 2 to 1, then 1 to 0 and
                        // the whole list goes out.
                        if (--waiting == 0 && !failed) callback.onSuccess(products);
                    })
                    .addOnFailureListener(e -> {
                        // Only the first failure is reported; later ones and any later successes
                        // stay silent.
                        if (failed) return;
                        failed = true;
                        // Errors that aren't IapApiException carry status code 0.
                        final int code = e instanceof IapApiException ? ((IapApiException) e).getStatusCode() : 0;
                        callback.onFailed(MRGSBillingError.huawei(code, e.getMessage()));
                    });
        }
    }
}
