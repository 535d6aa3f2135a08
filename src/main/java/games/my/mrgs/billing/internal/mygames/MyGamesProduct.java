package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/** A product the MyGames web store sells, read from its JSON. */
public final class MyGamesProduct {
    private final JSONObject json;

    public MyGamesProduct(@NonNull String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    @NonNull
    @Override
    public String toString() {
        return "MyGamesProduct" + json;
    }
}
