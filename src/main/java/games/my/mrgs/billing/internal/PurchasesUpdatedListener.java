package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.billing.internal.mygames.MyGamesAuthResult;
import games.my.mrgs.billing.internal.mygames.PurchaseData;

import java.util.List;

/** Hears each purchase the web store's payment screen reports back. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@NonNull MyGamesAuthResult result, @Nullable List<PurchaseData> purchases);
}
