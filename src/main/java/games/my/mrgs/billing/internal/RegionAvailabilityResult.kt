/*
 * Reads a region-availability answer from a JSON object and serves its three fields through the
 * billing region-result interface. All keys are parsed eagerly in the constructor, so a missing or
 * mistyped key throws a JSONException when the object is built, not later.
 */
package games.my.mrgs.billing.internal

import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionResult
import org.json.JSONObject

internal class RegionAvailabilityResult(val json: JSONObject) : MRGSMyGamesBillingRequestRegionResult {
    private val available: Boolean = json.getBoolean(KEY_AVAILABLE)
    private val countryCode: String = json.getString(KEY_COUNTRY_CODE)
    private val decisionSource: String = json.getString(KEY_DECISION_SOURCE)

    override fun isAvailable(): Boolean {
        return available
    }

    override fun getAvailabilityDecision(): MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision {
        // Only "store" and "customStore" are recognised; any other source string, such as "geoip"
        // or "unknown", is reported as GEO_IP.
        return when(decisionSource) {
            "store" -> MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.STORE
            "customStore" -> MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.CUSTOM_STORE
            else -> return MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.GEO_IP
        }
    }

    override fun getCountryCode(): String {
        return countryCode
    }

    override fun toString(): String {
        // The raw JSON is appended unformatted after the interface name.
        return "MRGSMyGamesBillingRequestRegionResult$json"
    }

    companion object {
        private const val KEY_AVAILABLE = "available"
        private const val KEY_COUNTRY_CODE = "countryCode"
        private const val KEY_DECISION_SOURCE = "decisionSource"
    }


}
