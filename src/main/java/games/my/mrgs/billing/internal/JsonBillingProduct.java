/*
 * Builds a BillingProduct from a JSON object, reading the product id, title, description, price
 * and currency code by fixed keys and keeping the JSON for getJson. The only way to create one is
 * of, which rejects a missing or empty productID.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.billing.BillingProduct;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONObject;

@Deprecated
public final class JsonBillingProduct extends BillingProduct {

  private static final String productIdKey = "productID";
  private static final String titleKey = "title";
  private static final String descriptionKey = "description";
  private static final String priceKey = "price";
  private static final String currencyCodeKey = "priceCurrencyCode";

  @NonNull
  private final JSONObject json;

  private JsonBillingProduct(@NonNull JSONObject json) {
    this.json = json;
    // The "" default makes a missing id fail the emptiness check below instead of leaving sku
    // null.
    this.sku = json.optString(productIdKey, "");

    if (MRGSStringUtils.isEmpty(sku)) {
      throw new IllegalArgumentException("SKU cannot be empty.");
    }

    // With org.json, optString without a default returns "" for missing keys, so these fields are
    // empty rather than null.
    this.title = json.optString(titleKey);
    this.description = json.optString(descriptionKey);
    this.price = json.optString(priceKey);
    this.currency = json.optString(currencyCodeKey);
  }

  @NonNull
  public static JsonBillingProduct of(@NonNull JSONObject json) {
    return new JsonBillingProduct(json);
  }

  @NonNull
  public JSONObject getJson() {
    return json;
  }
}
