/*
 * Builds the API calls of a mini app's orders and game subscriptions, and turns each server answer
 * into a small result object. Each request adds its parameters in its init block, and its parse
 * reads the "response" object of the answer. The order id and confirm hash that a create request
 * returns match the parameters that the two confirm requests take.
 */
package com.vk.superapp.api.internal.requests.app

import com.vk.superapp.api.dto.app.AutoBuyStatus
import com.vk.superapp.api.dto.app.GameSubscription
import com.vk.superapp.api.dto.app.WebOrderInfo
import com.vk.superapp.api.internal.ApiCallHelper
import org.json.JSONObject

/** A new order: its id and the hash that confirms it. */
class CreateSubscriptionResult(val orderId: Int, val confirmHash: String)

/** A confirmed order and its state ("paid", "not_paid"...). */
class OrderConfirmation(val orderId: Int, val status: String)

/** A payment's outcome: whether it went through, and the state the server gave. */
class ConfirmResult(val isSuccess: Boolean, val status: String)

/** A new order (or the given [orderId] again) for one item or subscription. */
abstract class OrderCreateRequest(method: String, appId: Long, orderId: Int?) : ApiCallHelper<CreateSubscriptionResult>(method) {
    /**
     * This base init runs before a subclass's init, so app_id and any order_id are added before
     * item or subscription_id. A null orderId leaves order_id out.
     */
    init {
        addLongParam("app_id", appId)
        orderId?.let { addIntParam("order_id", it) }
    }

    /**
     * getJSONObject, getInt and getString throw a JSONException when the key is missing, so an
     * answer without order_id or confirm_hash fails the parse.
     */
    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response")
        .let { CreateSubscriptionResult(it.getInt("order_id"), it.getString("confirm_hash")) }
}

class CreateOrderRequest(appId: Long, itemId: String, orderId: Int?) : OrderCreateRequest("orders.create", appId, orderId) {
    init {
        addStringParam("item", itemId)
    }
}

class CreateSubscriptionRequest(appId: Long, subscriptionId: Int, orderId: Int?) : OrderCreateRequest("orders.createSubscription", appId, orderId) {
    init {
        addIntParam("subscription_id", subscriptionId)
    }
}

class OrderConfirmRequest(appId: Long, orderId: Int, confirmHash: String) : ApiCallHelper<OrderConfirmation>("orders.confirm") {
    init {
        addLongParam("app_id", appId)
        addIntParam("order_id", orderId)
        addStringParam("confirm_hash", confirmHash)
    }

    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response")
        .let { OrderConfirmation(it.getInt("order_id"), it.getString("status")) }
}

class ConfirmPaymentRequest(appId: Long, orderId: Int, confirmHash: String, autoBuyStatus: AutoBuyStatus) :
    ApiCallHelper<ConfirmResult>("orders.confirmPayment") {
    init {
        addLongParam("app_id", appId)
        addIntParam("order_id", orderId)
        addStringParam("confirm_hash", confirmHash)
        // The enum goes to the server as its int value, not its name.
        addIntParam("auto_buy", autoBuyStatus.value)
    }

    /**
     * Only a success of exactly 1 counts as success; 0 or any other number gives false.
     */
    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response")
        .let { ConfirmResult(it.getInt("success") == 1, it.getString("status")) }
}

class GameSubscriptionRequest(appId: Long, subscriptionId: Int) : ApiCallHelper<GameSubscription>("apps.getGameSubscription") {
    init {
        addLongParam("app_id", appId)
        addIntParam("subscription_id", subscriptionId)
    }

    /**
     * id, title and price must be present. A missing subtitle or photo_url becomes an empty
     * string, and a missing is_primary becomes false.
     */
    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response").let {
        GameSubscription(it.getInt("id"), it.getString("title"), it.optString("subtitle"), it.getInt("price"),
            it.optString("photo_url"), it.optBoolean("is_primary"))
    }
}

class WebOrderInfoRequest(appId: Long, itemId: String, orderId: Int?) : ApiCallHelper<WebOrderInfo>("orders.getOrderInfo") {
    init {
        addLongParam("app_id", appId)
        addStringParam("item", itemId)
        orderId?.let { addIntParam("order_id", it) }
    }

    override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response").let {
        // A missing order_id is read as 0, and 0 becomes null. For example, 42 gives 42, while 0
        // or no key gives null.
        WebOrderInfo(it.getString("item"), it.getString("title"), it.getInt("price"), it.optInt("order_id", 0).takeIf { id -> id != 0 })
    }
}
