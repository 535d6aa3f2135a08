/*
 * Adapts a Samsung OwnedProductVo to the ProductTransaction accessors, reading each value from the
 * wrapped object on every call, so nothing is cached.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

/** An item the user owns in the Samsung store, as a transaction. */
final class OwnedProductInfo extends ProductTransaction {
    private final OwnedProductVo owned;

    OwnedProductInfo(@NonNull OwnedProductVo owned) {
        this.owned = owned;
    }

    @Override
    public String getDeveloperPayload() {
        // The payload is the pass-through parameter given when the purchase was started.
        return owned.getPassThroughParam();
    }

    @NonNull
    @Override
    public String getProductId() {
        // The product id is Samsung's item id, while the order id below is Samsung's payment id.
        return owned.getItemId();
    }

    @NonNull
    @Override
    public String getData() {
        return getSku();
    }

    @NonNull
    @Override
    public String getOrderId() {
        return owned.getPaymentId();
    }

    @NonNull
    @Override
    public String getDataSignature() {
        return owned.getVerifyUrl();
    }

    @NonNull
    @Override
    public String getSku() {
        return owned.getPurchaseId();
    }

    @Override
    public String getDeveloperPayload2() {
        return owned.getVerifyUrl();
    }

    @Override
    public boolean isSandbox() {
        return owned.isConsumable();
    }
}
