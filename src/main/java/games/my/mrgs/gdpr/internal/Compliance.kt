/*
 * Wraps the inner "response" object of the compliance reply and reads each field once, at
 * construction, into read-only properties. Each show* flag counts as true only when its integer is
 * above zero, so a missing key, 0 or a negative value means false. Missing strings become empty
 * through optString. Missing numbers fall back to the default given beside each key.
 */
package games.my.mrgs.gdpr.internal

import org.json.JSONObject

internal class Compliance(val originalJson: JSONObject) {

    val country: String = originalJson.optString("country")
    private val city: String = originalJson.optString("city")
    /**
     * For example "showGDPR": 1 gives true, while 0 or an absent key gives false.
     */
    val isUnderGDPR: Boolean = originalJson.optInt("showGDPR", 0) > 0
    val isUnderPIPA: Boolean = originalJson.optInt("showPIPA", 0) > 0
    val isUnderCCPA: Boolean = originalJson.optInt("showCCPA", 0) > 0
    val isUnderCOPPA: Boolean = originalJson.optInt("showCOPPA", 0) > 0
    val isUnderBrazilLGPD: Boolean = originalJson.optInt("showBrazilLGPD", 0) > 0
    /**
     * A missing gdprVersion defaults to 1, unlike the other integer fields, which default to 0.
     */
    val agreementVersion: Int = originalJson.optInt("gdprVersion", 1)
    val agreementTime: Long = originalJson.optLong("gdprTime", 0L)
    val publisher: String = originalJson.optString("newPublisher")
    val publisherAgreementVersion: Int = originalJson.optInt("changingGdprVersion", 0)
    val skipAgeGate :Boolean = originalJson.optInt("skipAgeGate", 0) > 0
    val skipAgeGateErrors :Boolean = originalJson.optInt("skipAgeGateErrors", 0) > 0
    /**
     * Filled from the value that Api copies in from the outer reply object.
     */
    val serverTime :Long = originalJson.optLong("serverTimeUnix", 0L)

    override fun toString(): String {
        return "ComplianceInfo(country=$country, city=$city"+
                ", isUnderGDPR=$isUnderGDPR"+
                ", isUnderPIPA=$isUnderPIPA"+
                ", isUnderCCPA=$isUnderCCPA"+
                ", isUnderCOPPA=$isUnderCOPPA"+
                ", isUnderBrazilLGPD=$isUnderBrazilLGPD"+
                ", agreementVersion=$agreementVersion"+
                ", agreementTime=$agreementTime"+
                ", publisher='$publisher'"+
                ", publisherAgreementVersion=$publisherAgreementVersion"+
                "skipAgeGate=$skipAgeGate"+
                "skipAgeGateErrors=$skipAgeGateErrors"+
                "serverTimeUnix=$serverTime"+
                ")"
    }
}
