/*
 * Builds an orders.cancelUserSubscription call with pending_cancel fixed at 1, and turns the
 * numeric response into a two-value result.
 */
package com.vk.superapp.api.internal.requests.app

import com.vk.superapp.api.internal.ApiCallHelper
import org.json.JSONObject

class OrdersCancelUserSubscription(appId: Int, subscriptionId: Int) :
    ApiCallHelper<OrdersCancelUserSubscription.CancelResult>("orders.cancelUserSubscription") {

    init {
        addIntParam("app_id", appId)
        addIntParam("subscription_id", subscriptionId)
        addIntParam("pending_cancel", 1)
    }

    /**
     * Only a response of exactly 1 gives SUCCESS; 0 or any other number gives ERROR.
     */
    override fun parse(responseJson: JSONObject) =
        if (responseJson.getInt("response") == 1) CancelResult.SUCCESS
        else CancelResult.ERROR

    enum class CancelResult {
        SUCCESS, ERROR
    }

}
