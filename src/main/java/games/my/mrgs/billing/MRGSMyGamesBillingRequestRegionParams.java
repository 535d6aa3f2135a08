package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.billing.internal.RegionParams;

/** What the game tells the MyGames web store when it asks whether payments work in the player's region. */
public abstract class MRGSMyGamesBillingRequestRegionParams {
    @Nullable
    public abstract String getStoreCountryCode();

    @NonNull
    public static Builder newBuilder() {
        return new RegionParams.RegionParamsBuilder();
    }

    public abstract static class Builder {
        public abstract Builder setStoreCountryCode(@Nullable String storeCountryCode);

        public abstract MRGSMyGamesBillingRequestRegionParams build();
    }
}
