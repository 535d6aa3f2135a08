package games.my.mrgs.billing;

import androidx.annotation.Nullable;

/** What the game tells the MyGames web store when it asks whether payments work in the player's region. */
public abstract class MRGSMyGamesBillingRequestRegionParams {
    @Nullable
    public abstract String getStoreCountryCode();

    public abstract static class Builder {
        public abstract Builder setStoreCountryCode(@Nullable String storeCountryCode);

        public abstract MRGSMyGamesBillingRequestRegionParams build();
    }
}
