/*
 * Function object that copies a purchase DTO's branding value into the owner's branding data
 * source.
 */
package ru.rustore.sdk.pay.internal

private class BrandingUpdater(
    private val owner: ProductPurchaseSources,
) : (PurchaseDto) -> Unit {

    override fun invoke(dto: PurchaseDto) {
        owner.purchaseBrandingDataSource.purchaseBranding = PurchaseBranding(dto.branding.value)
    }
}
