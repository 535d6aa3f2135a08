/*
 * Builds the request for a purchase's discount endpoint: invoking it returns a path containing the
 * purchase id and a JSON body listing the selected coupons and the bonus state.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.PurchaseId

internal class DiscountRequestBuilder(
    private val purchaseId: PurchaseId,
    private val converter: RequestBodyFactory,
    private val selectedCoupons: List<String>,
    private val bonusState: BonusState?
) : () -> ApiRequest.ApiRequestData {

    override fun invoke(): ApiRequest.ApiRequestData {
        val path = "v1/monetization/api/purchase/${purchaseId.value}/discount"
        val bodyMap = buildMap<String, Any?> {
            put("selectedCoupons", selectedCoupons)
            // A non-null bonus state becomes a nested object whose "state" field holds its name.
            put("bonuses", bonusState?.let { state ->
                JSONObject(mapOf("state" to state.name))
            })
        }
        val body = JSONObject(bodyMap).toString()

        return ApiRequest.ApiRequestData(path, body)
    }
}
