/*
 * Receives the outcome of an authorization step: the auth result, plus an optional myId string and
 * an optional list of paid products.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.billing.internal.mygames.MyGamesAuthResult;
import games.my.mrgs.billing.internal.mygames.MyGamesProduct;

import java.util.List;

public interface ResultCallback {
	void onResult(@NonNull MyGamesAuthResult authResult, @Nullable String myId, @Nullable List<MyGamesProduct> paidProducts);
}
