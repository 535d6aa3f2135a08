/*
 * Gathers purchases from the purchase client for one product type, or for both "inapp" and
 * "subscription" when asked for "all". It queries each type in turn and sends a single merged list
 * to the caller's listener. The queue of pending types and the growing result list are passed
 * through every async callback. Each query starts only after the previous one has answered.
 */
package games.my.mrgs.billing.internal

import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.QueryPurchasesListener
import java.util.LinkedList
import java.util.Queue

internal fun PurchaseClient.queryAllPurchases(productType: String,
                                              callback: QueryPurchasesListener) {
    // "all" queues "inapp" before "subscription", so merged results keep that order.
    val productTypes = when(productType) {
        "all" ->  LinkedList(listOf("inapp", "subscription"))
        else -> LinkedList(listOf(productType))
    }
    queryNext(productTypes, this, callback, ArrayList())
}

// Queries the product types one after another and reports all purchases together.
private fun queryNext(
        productTypes: Queue<String>,
        client: PurchaseClient,
        listener: QueryPurchasesListener,
        allPurchases: MutableList<PurchaseData>) {
    // The queue is never empty here: the first call has at least one type, and later calls happen
    // only after an isEmpty check.
    val productType = productTypes.poll()
    client.queryPurchasesAsync(productType) { result, purchases ->
        onPageResult(
                listener,
                allPurchases,
                productTypes,
                client,
                result,
                purchases)
    }
}

private fun onPageResult(
        listener: QueryPurchasesListener,
        allPurchases: MutableList<PurchaseData>,
        productTypes: Queue<String>,
        client: PurchaseClient,
        result: IapResult,
        purchases: List<PurchaseData>?
) {
    // On the first failure the listener gets only the failing result and that page's purchases,
    // and no further types are queried.
    if (result.isFailure) {
        listener.onPurchasesResponse(result, purchases)
        return
    }
    allPurchases.addAll(purchases!!)
    // Once the last type has answered, the listener gets the merged list with the last page's
    // result.
    if (productTypes.isEmpty()) {
        listener.onPurchasesResponse(result, allPurchases)
        return
    }
    queryNext(productTypes, client, listener, allPurchases)
}
