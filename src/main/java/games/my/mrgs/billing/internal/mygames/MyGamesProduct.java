package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;

import games.my.mrgs.billing.MRGSBillingProduct;

import org.json.JSONException;
import org.json.JSONObject;

/** A product the MyGames web store sells, read from its JSON. */
public final class MyGamesProduct implements MRGSBillingProduct {
    private final JSONObject json;

    public MyGamesProduct(@NonNull String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    @Override
    public String getSku() {
        return getProductId();
    }

    /** "cons", "nonc" or "subs". */
    @Override
    public String getType() {
        return json.optString("type");
    }

    @Override
    public String getTitle() {
        return json.optString("title");
    }

    @Override
    public String getDescription() {
        return json.optString("description");
    }

    /** The store's payment page for this product. */
    public String getMarketUrl() {
        return json.optString("marketUrl");
    }

    @NonNull
    @Override
    public String toString() {
        return "MyGamesProduct" + json;
    }
}
