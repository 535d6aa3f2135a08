package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import games.my.mrgs.billing.MRGSBillingProduct;

/** A Samsung store item; its type is told as "cons", "nonc" or "subs". */
final class ProductInfo implements MRGSBillingProduct {
    private final ProductVo product;

    ProductInfo(@NonNull ProductVo product) {
        this.product = product;
    }

    @Override
    public String getSku() {
        return product.getItemId();
    }

    @Override
    public String getType() {
        if ("subscription".equals(product.getType())) return "subs";
        return "Y".equals(product.getConsumableYN()) ? "cons" : "nonc";
    }

    @Override
    public String getTitle() {
        return product.getItemName();
    }

    @Override
    public String getDescription() {
        return product.getItemDesc();
    }

    public String getPrice() {
        return product.getItemPriceString();
    }

    /** The price in millionths of the currency unit, as text. */
    public String getPriceMicros() {
        return String.valueOf(Math.round(product.getItemPrice() * 1_000_000));
    }

    public String getCurrency() {
        return product.getCurrencyCode();
    }
}
