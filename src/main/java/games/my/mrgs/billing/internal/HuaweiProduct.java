package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.ProductInfo;

import games.my.mrgs.billing.MRGSBillingProduct;

/** A product of Huawei's catalog; its type is told as "cons", "nonc" or "subs". */
final class HuaweiProduct implements MRGSBillingProduct {
    private final ProductInfo product;

    HuaweiProduct(@NonNull ProductInfo product) {
        this.product = product;
    }

    @Override
    public String getSku() {
        return product.getProductId();
    }

    @Override
    public String getType() {
        return PriceTypes.toSkuType(product.getPriceType());
    }

    @Override
    public String getTitle() {
        return product.getProductName();
    }

    @Override
    public String getDescription() {
        return product.getProductDesc();
    }

    public String getPrice() {
        return product.getPrice();
    }

    /** The price in millionths of the currency unit, as text. */
    public String getPriceMicros() {
        return String.valueOf(product.getMicrosPrice());
    }

    public String getCurrency() {
        return product.getCurrency();
    }
}
