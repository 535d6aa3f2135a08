package games.my.mrgs.billing;

/** Whether the MyGames web store takes payments in the player's region, and what decided it. */
public interface MRGSMyGamesBillingRequestRegionResult {
    enum AvailabilityDecision {
        STORE,
        CUSTOM_STORE,
        GEO_IP
    }

    boolean isAvailable();

    AvailabilityDecision getAvailabilityDecision();

    String getCountryCode();
}
