package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.internal.ValidationResultV2;

/** Hears the game-services server's answer to a purchase sent for validation. */
public interface OnPurchaseValidationListener {
    void requestSuccess(@NonNull ValidationResultV2 purchaseAnswer, @NonNull MRGSMap special);

    void requestFail(int code, String data, String sku, MRGSMap special);
}
