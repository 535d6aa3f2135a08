/*
 * Mutable product record whose protected fields are filled by subclasses or by code in this
 * package. Code in this package may read the fields directly, as BankTransactionFactory does with
 * transactionId and rawPurchaseInfo. A null transactionId means no purchase is recorded for the
 * product.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

/** A product as the store lists it, with the purchase that was last made of it. */
public class BillingProduct implements MRGSBillingProduct {
    protected String sku;
    protected String title;
    protected String description;
    protected String price;
    protected String currency;
    protected String type;
    protected String transactionId;
    protected String rawPurchaseInfo;
    protected String purchaseToken;
    protected String developerPayload;

    /**
     * Leaves sku null, so getSku() returns null until something sets the field.
     */
    public BillingProduct() {
    }

    public BillingProduct(@NonNull String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @NonNull
    @Override
    public String toString() {
        // For sku gold, type cons, price 0.99 and currency USD this gives BillingProduct{sku=gold,
        // type=cons, price=0.99 USD}; unset fields print as null.
        return "BillingProduct{sku=" + sku + ", type=" + type + ", price=" + price + " " + currency + "}";
    }
}
