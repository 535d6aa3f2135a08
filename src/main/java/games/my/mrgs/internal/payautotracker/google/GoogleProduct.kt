/*
 * Turns a Play Billing ProductDetails into the JSON object returned by Product2.toJson, which
 * GoogleApi adds to the payload's productDetails array. toJson writes the top-level fields and
 * passes each offer list to a builder for its type. One-time offers go through
 * buildOneTimeOfferJson and its nested helpers, and subscription offers go through
 * buildSubscriptionOfferJson, which nests pricing phases. Optional values are written with putOpt,
 * which skips the key when the value is null, so missing details leave no key instead of a JSON
 * null. The wrapped ProductDetails is only read.
 */
package games.my.mrgs.internal.payautotracker.google

import com.android.billingclient.api.ProductDetails
import games.my.mrgs.internal.payautotracker.Product2
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each call to toJson builds a new object from the wrapped product, so repeated calls give
 * independent JSON.
 */
internal class GoogleProduct(
    private val product: ProductDetails,
) : Product2 {
    /**
     * Both installment counts are always written, because this helper is reached only when
     * installmentPlanDetails is non-null.
     */
    private fun installmentPlanToJson(
        installmentPlan: ProductDetails.InstallmentPlanDetails,
    ) : JSONObject = JSONObject().apply {
        put("installmentPlanCommitmentPaymentsCount",
            installmentPlan.installmentPlanCommitmentPaymentsCount)
        put("subsequentInstallmentPlanCommitmentPaymentsCount",
            installmentPlan.subsequentInstallmentPlanCommitmentPaymentsCount)
    }

    private fun discountAmountToJson(discountAmount: ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo.DiscountAmount)
    : JSONObject = JSONObject().apply {
        put("discountAmountMicros", discountAmount.discountAmountMicros)
        put("discountAmountCurrencyCode", discountAmount.discountAmountCurrencyCode)
        put("formattedDiscountAmount", discountAmount.formattedDiscountAmount)
    }

    private fun discountDisplayInfoToJson(discountDisplayInfo: ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo)
    : JSONObject = JSONObject().apply {
        // Either part of the discount may be absent; each key appears only when its getter returns
        // non-null, so a product with only a percentage gets no "discountAmount" key.
        putOpt("discountAmount", discountDisplayInfo.discountAmount?.let(::discountAmountToJson))
        putOpt("percentageDiscount", discountDisplayInfo.percentageDiscount)
    }

    private fun limitedQuantityToJson(limitedQuantity: ProductDetails.OneTimePurchaseOfferDetails.LimitedQuantityInfo)
    : JSONObject = JSONObject().apply {
        // Both quantities are written as they are, with no check that the remaining quantity stays
        // within the maximum.
        put("maximumQuantity", limitedQuantity.maximumQuantity)
        put("remainingQuantity", limitedQuantity.remainingQuantity)
    }

    private fun rentalToJson(rentalDetails: ProductDetails.OneTimePurchaseOfferDetails.RentalDetails)
    : JSONObject = JSONObject().apply {
        put("rentalExpirationPeriod", rentalDetails.rentalExpirationPeriod)
        put("rentalPeriod", rentalDetails.rentalPeriod)
    }

    private fun validTimeWindowToJson(validTimeWindow: ProductDetails.OneTimePurchaseOfferDetails.ValidTimeWindow)
    : JSONObject = JSONObject().apply {
        // Either end of the window may be null and is then left out, so an open-ended window has
        // only one key.
        putOpt("startTimeMillis", validTimeWindow.startTimeMillis)
        putOpt("endTimeMillis", validTimeWindow.endTimeMillis)
    }

    private fun buildOneTimeOfferJson(oneTimeOffer: ProductDetails.OneTimePurchaseOfferDetails)
    : JSONObject = JSONObject().apply {
        put("formattedPrice", oneTimeOffer.formattedPrice)
        put("priceAmountMicros", oneTimeOffer.priceAmountMicros)
        put("priceCurrencyCode", oneTimeOffer.priceCurrencyCode)
        putOpt("offerId", oneTimeOffer.offerId)
        putOpt("purchaseOptionId", oneTimeOffer.purchaseOptionId)
        putOpt("fullPriceMicros", oneTimeOffer.fullPriceMicros)
        // mapToJsonArray with the identity block copies the tags in order; a null list leaves the
        // key out, and an empty list gives [].
        putOpt("offerTags", oneTimeOffer.offerTags?.mapToJsonArray { it })
        putOpt("discountDisplayInfo", oneTimeOffer.discountDisplayInfo?.let(::discountDisplayInfoToJson))
        putOpt("limitedQuantityInfo", oneTimeOffer.limitedQuantityInfo?.let(::limitedQuantityToJson))
        putOpt("rentalDetails", oneTimeOffer.rentalDetails?.let(::rentalToJson))
        putOpt("validTimeWindow", oneTimeOffer.validTimeWindow?.let(::validTimeWindowToJson))
    }

    private fun buildPricingPhaseJson(pricingPhase: ProductDetails.PricingPhase)
    : JSONObject = JSONObject().apply {
        // Prices are in micros, one millionth of a currency unit: a priceAmountMicros of 990000
        // with currency code USD stands for 0.99 USD.
        put("formattedPrice", pricingPhase.formattedPrice)
        put("priceAmountMicros", pricingPhase.priceAmountMicros)
        put("priceCurrencyCode", pricingPhase.priceCurrencyCode)
        put("billingPeriod", pricingPhase.billingPeriod)
        put("billingCycleCount", pricingPhase.billingCycleCount)
        put("recurrenceMode", pricingPhase.recurrenceMode)
    }

    private fun pricingPhasesToJson(pricingPhases: ProductDetails.PricingPhases)
    : JSONObject = JSONObject().apply {
        // pricingPhaseList is read without a null check and wrapped in an object with a single
        // key, mirroring the PricingPhases type.
        put("pricingPhaseList", pricingPhases.pricingPhaseList
            .mapToJsonArray { buildPricingPhaseJson(it) })
    }

    private fun buildSubscriptionOfferJson(subscriptionOffer: ProductDetails.SubscriptionOfferDetails)
    : JSONObject = JSONObject().apply {
        put("basePlanId", subscriptionOffer.basePlanId)
        put("pricingPhases", pricingPhasesToJson(subscriptionOffer.pricingPhases))
        putOpt("offerId", subscriptionOffer.offerId)
        putOpt("offerTags", subscriptionOffer.offerTags?.mapToJsonArray { it })
        putOpt("installmentPlanDetails", subscriptionOffer.installmentPlanDetails?.let(::installmentPlanToJson))
    }

    /**
     * Builds one array element per list item, in list order; the block decides what each element
     * holds.
     */
    private fun <T> List<T>.mapToJsonArray(block: (T) -> Any?)
    : JSONArray = JSONArray().apply { forEach { this.put(block(it)) } }

    /**
     * The five base fields are written with put for every product. Only the two offer arrays are
     * optional.
     */
    override fun toJson(): JSONObject = JSONObject().apply {
        put("productId", product.productId)
        put("productType", product.productType)
        put("title", product.title)
        put("name", product.name)
        put("description", product.description)
        // The array built from oneTimePurchaseOfferDetailsList is stored under the key
        // "oneTimePurchaseOfferDetails". A null list leaves that key out.
        putOpt("oneTimePurchaseOfferDetails",
            product.oneTimePurchaseOfferDetailsList?.mapToJsonArray {
                buildOneTimeOfferJson(it) })
        putOpt("subscriptionOfferDetails",
            product.subscriptionOfferDetails?.mapToJsonArray {
                buildSubscriptionOfferJson(it) })
    }
}
