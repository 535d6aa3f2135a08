/*
 * Maps the payment API's JSON answer onto an ApplicationPurchase, wrapping each string in its
 * model type and taking the title and icon from the nested applicationInfo object.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url

/**
 * Reads the application purchase that the payment API answers with.
 */
internal object ApplicationPurchaseParser : (JSONObject) -> ApplicationPurchase {
    /**
     * Every field is required: a missing key makes getJSONObject or getString throw JSONException,
     * and valueOf throws IllegalArgumentException for a status or purchase type the enums lack.
     */
    override fun invoke(json: JSONObject): ApplicationPurchase {
        val info = json.getJSONObject("applicationInfo")
        return ApplicationPurchase(
            purchaseId = PurchaseId(json.getString("purchaseId")),
            invoiceId = InvoiceId(json.getString("invoiceId")),
            status = ApplicationPurchaseStatus.valueOf(json.getString("status")),
            purchaseType = PurchaseType.valueOf(json.getString("purchaseType")),
            applicationInfo = AttachmentLookup(Description(info.getString("title")), Url(info.getString("icon"))),
        )
    }
}
