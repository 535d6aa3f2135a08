package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

/**
 * What the MyGames web store back end ({@link MRGSBilling#MYGAMES}) offers beyond {@link MRGSBilling}:
 * the game casts the facade's instance to it.
 */
public interface MRGSMyGamesBilling {
    interface RegionCallback {
        /** Exactly one of result and error is set; called on the main thread. */
        void onResult(@Nullable MRGSMyGamesBillingRequestRegionResult result, @Nullable MRGSError error);
    }

    /** Asks the server whether the web store sells in the player's region, given the game's own store country. */
    void requestRegionAvailability(@NonNull MRGSMyGamesBillingRequestRegionParams params, @NonNull RegionCallback callback);
}
