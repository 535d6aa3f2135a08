/*
 * Holds the user id, the product and the original purchase request for one purchase, with the
 * request's developer payload read out ahead of time.
 */
package games.my.mrgs.billing.internal

import games.my.mrgs.billing.MRGSBillingEntities
import games.my.mrgs.billing.MRGSBillingProduct

internal class PurchaseContext<Product : MRGSBillingProduct>(val userId: String, val product: Product,
                          val originalRequest: MRGSBillingEntities.MRGSBankPurchaseRequest) {
    /**
     * An absent payload in the request becomes null here.
     */
    val developerPayload: String? = originalRequest.developerPayload.orElse(null)
}
