// Stand-in for the payment (billing) service that the pay SDK's API requests go to. It is not the
// real service: it keeps purchases in memory, answers every purchase as unpaid ("CREATED") unless
// `paid` is set (only tests set it), also when asked for a purchase's status, serves products only from
// `catalogue`, which starts empty, and offers the payment methods in `paymentMethods`.
package ru.rustore.sdk.pay.internal

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

internal class BillingService : HttpClient {

    override fun execute(request: ApiRequest): String {
        val body = request.body?.let(::JSONObject) ?: JSONObject()
        val answer = when {
            request.path.startsWith(APPLICATION_PURCHASES) ->
                applicationPurchase(request.path.removePrefix(APPLICATION_PURCHASES))
            request.path == PRODUCTS -> products(body.getJSONArray("productIds"))
            request.path == PRODUCT_PURCHASES -> productPurchase(body)
            request.path.startsWith(PURCHASES) && request.path.endsWith(CONSENT) ->
                consent(request.path.removePrefix(PURCHASES).removeSuffix(CONSENT), body.getString("consentStatus"))
            request.path.startsWith(PURCHASES) && request.path.endsWith(PAY) -> JSONObject().put(
                "paymentUrl", "$PAYMENT_PAGE?invoiceId=${body.getString("invoiceId")}" +
                    body.optString("bindingId").let { if (it.isEmpty()) "" else "&bindingId=$it" }
            )
            request.path.startsWith(PURCHASES) && request.path.endsWith(METHODS) ->
                methods(request.path.removePrefix(PURCHASES).removeSuffix(METHODS))
            request.path.startsWith(PURCHASES) && request.path.endsWith(SBP) ->
                JSONObject().put("bindingId", "sbp-${body.getString("invoiceId")}")
            request.path.startsWith(PURCHASES) -> purchaseStatus(request.path.removePrefix(PURCHASES))
            else -> JSONObject().put("code", 404).put("message", "Unknown path ${request.path}")
        }
        return answer.toString()
    }

    private fun status() = if (paid) "PAID" else "CREATED"

    private fun applicationPurchase(packageName: String): JSONObject {
        val number = purchases.incrementAndGet()
        applicationsBought += "app-$packageName-$number"
        return JSONObject()
            .put("purchaseId", "app-$packageName-$number")
            .put("invoiceId", "invoice-$number")
            .put("status", status())
            .put("purchaseType", "ONE_STEP")
            .put("applicationInfo", JSONObject().put("title", packageName).put("icon", ""))
    }

    private fun products(ids: JSONArray): JSONObject {
        val found = JSONArray()
        for (i in 0 until ids.length()) catalogue[ids.getString(i)]?.let(found::put)
        return JSONObject().put("products", found)
    }

    private fun productPurchase(body: JSONObject): JSONObject {
        val productId = body.getString("productId")
        val product = catalogue[productId]
            ?: return JSONObject().put("code", 404).put("message", "Unknown product $productId")
        val number = purchases.incrementAndGet()
        productsBought["product-$productId-$number"] = product
        return JSONObject()
            .put("purchaseId", "product-$productId-$number")
            .put("invoiceId", "invoice-$number")
            .put("productId", productId)
            .put("productType", product.getString("type"))
            .put("purchaseType", body.getString("purchaseType"))
            .put("status", status())
            .put("title", product.getString("title"))
            .put("icon", product.getString("imageUrl"))
            .put("branding", JSONObject().put("whiteLabel", false))
    }

    private fun purchaseStatus(purchaseId: String): JSONObject =
        if (productsBought.containsKey(purchaseId) || purchaseId in applicationsBought) JSONObject().put("purchaseId", purchaseId).put("status", status())
        else JSONObject().put("code", 404).put("message", "Unknown purchase $purchaseId")

    /** The product of a created purchase with the methods it can be paid by. */
    private fun methods(purchaseId: String): JSONObject {
        val product = productsBought[purchaseId]
            ?: return JSONObject().put("code", 404).put("message", "Unknown purchase $purchaseId")
        return JSONObject()
            .put("title", product.getString("title"))
            .put("icon", product.getString("imageUrl"))
            .put("quantity", 1)
            .put("paymentMethods", JSONArray(paymentMethods))
            .put("pspConsentStatus", pspConsentStatus)
    }

    private fun consent(purchaseId: String, status: String): JSONObject {
        consents[purchaseId] = status
        pspConsentStatus = status
        return JSONObject().put("purchaseId", purchaseId).put("consentStatus", status)
    }

    companion object {
        private const val PURCHASES = "api/v1/purchases/"
        private const val CONSENT = "/consent"
        private const val PAY = "/pay"
        private const val METHODS = "/methods"
        private const val SBP = "/sbp"

        /** The payment page the service hands out; a placeholder host, as nothing serves it here. */
        private const val PAYMENT_PAGE = "https://payments.example/pay"

        private const val APPLICATION_PURCHASES = "api/v1/purchases/applications/"
        private const val PRODUCTS = "api/v1/products"
        private const val PRODUCT_PURCHASES = "api/v1/purchases/products"

        /** Whether the service reports purchases as paid; false unless a test sets it. */
        @Volatile
        var paid = false

        /** Products by id, as the developer console would list them. */
        val catalogue = ConcurrentHashMap<String, JSONObject>()

        /** The user's consent to the payment provider's offer; null while the provider asks none. */
        @Volatile
        var pspConsentStatus: String? = null

        /** The consent status last sent for each purchase id. */
        val consents = ConcurrentHashMap<String, String>()

        /** The payment methods offered for every purchase: a new card and SBP unless changed. */
        val paymentMethods: MutableList<JSONObject> = CopyOnWriteArrayList(
            listOf(JSONObject().put("type", "CARD"), JSONObject().put("type", "SBP"))
        )

        private val productsBought = ConcurrentHashMap<String, JSONObject>()
        private val applicationsBought = ConcurrentHashMap.newKeySet<String>()

        private val purchases = AtomicInteger()
    }
}
