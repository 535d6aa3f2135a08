/*
 * Presents an Amazon Appstore product through MRGSBillingProduct, reading each field from the
 * wrapped Product on every call.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;

import games.my.mrgs.billing.MRGSBillingProduct;

/** An Amazon Appstore product; its type is told as "cons", "nonc" or "subs". */
final class AmazonProduct implements MRGSBillingProduct {
    private final Product product;

    AmazonProduct(@NonNull Product product) {
        this.product = product;
    }

    @Override
    public String getSku() {
        return product.getSku();
    }

    @Override
    public String getType() {
        // CONSUMABLE gives cons and SUBSCRIPTION gives subs; any other type, such as an
        // entitlement, falls through to nonc.
        if (product.getProductType() == ProductType.CONSUMABLE) return "cons";
        return product.getProductType() == ProductType.SUBSCRIPTION ? "subs" : "nonc";
    }

    @Override
    public String getTitle() {
        return product.getTitle();
    }

    @Override
    public String getDescription() {
        return product.getDescription();
    }

    public String getPrice() {
        return product.getPrice();
    }
}
