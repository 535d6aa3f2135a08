/*
 * Loads the player's purchases through the Facebook gaming services in-app purchase library and
 * hands them to a ResultCallback. collect stores the callback first and then starts the request.
 * This order matters because handleResponse uses the callback. On a Graph error, the error is
 * mapped to an MRGS billing error and reported as a failure. Otherwise each JSON item is parsed
 * into a Purchase2, and items that fail to parse are skipped.
 */
package games.my.mrgs.billing.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class PurchasesCollector implements Collector<List<Purchase2>> {

  @NonNull
  private final Context context;
  /**
   * Only the latest callback is kept. If collect is called again before the first answer, both
   * answers go to the newer callback.
   */
  private ResultCallback<List<Purchase2>> callback;

  public PurchasesCollector(@NonNull Context context) {
    this.context = context;
  }

  // request
  private void requestPurchases() {
    InAppPurchaseLibrary.getPurchases(context, this::handleResponse);
  }

  // parsing
  @NonNull
  private List<Purchase2> parseItems(@NonNull JSONArray response) {
    final List<Purchase2> transactions = new ArrayList<>();
    // Each item is parsed on its own. A failing item is logged and dropped, so the result can be
    // shorter than the array.
    for (int i = 0; i < response.length(); i++) {
      try {
        transactions.add(Purchase2.from(response.getJSONObject(i)));
      } catch (Throwable e) {
        MRGSLog.d("MRGSBillingCollector error parse skuDetails: " + e);
      }
    }
    return transactions;
  }

  @Override
  public void collect(@NonNull ResultCallback<List<Purchase2>> callback) {
    this.callback = callback;
    requestPurchases();
  }

  // Handling
  private void handleResponse(GraphResponse response) {
    if (response.getError() != null) {
      reportError(response.getError());
      return;
    }
    deliverItems(response.getJSONArray());
  }

  private void deliverItems(@Nullable JSONArray responseItems) {
    // A missing array is treated as success with an empty list, not as a failure.
    if (responseItems != null) {
      callback.onSuccess(parseItems(responseItems));
      return;
    }
    callback.onSuccess(new ArrayList<Purchase2>());
  }

  private void reportError(FacebookRequestError error) {
    MRGSLog.d("MRGSBillingCollector error loading transactions. Response message: " + error);
    // Carries the Facebook error code and message into the MRGS error passed to onFailed.
    final MRGSError mrgsError = MRGSBillingError.facebook(error.getErrorCode(), error.getErrorMessage());
    callback.onFailed(mrgsError);
  }
}
