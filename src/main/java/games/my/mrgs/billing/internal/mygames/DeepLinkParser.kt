/*
 * Pulls the web store's answer out of the deep-link intent. The result parameter becomes an auth
 * result, the product fields together with that result become purchase JSON, and an optional
 * redirect target is read from the link text.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Reads the web store's answer from the deep link it returns to:
 * `<scheme>://games.my.mrgs.billing?result=<purchase result JSON>&product_id=..&market_purchase_token=..&developer_payload=..&redirect_uri=..`.
 */
internal object DeepLinkParser {
    fun parseResponse(intent: Intent): MyGamesAuthResult =
        BillingHelper.purchaseResult(intent.data?.getQueryParameter("result"))

    fun parsePurchaseData(intent: Intent): String? {
        // An intent with no data yields no purchase JSON.
        val uri = intent.data ?: return null
        val product = Bundle()
        for (key in listOf("product_id", "market_purchase_token", "developer_payload")) {
            // Absent keys are left out of the bundle rather than stored as null.
            uri.getQueryParameter(key)?.let { product.putString(key, it) }
        }
        return BillingHelper.createPurchaseResultJson(product, uri.getQueryParameter("result"))
    }

    fun parseRedirectUri(dataString: String?): Uri? {
        val redirect = dataString?.let { Uri.parse(it).getQueryParameter("redirect_uri") }
        // A missing or empty redirect_uri, or a null link, gives null.
        return if (redirect.isNullOrEmpty()) null else Uri.parse(redirect)
    }
}
