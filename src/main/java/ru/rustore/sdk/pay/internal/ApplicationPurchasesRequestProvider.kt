/*
 * Builds a request with no body that lists purchases for one package, each time it is invoked.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PackageName

internal class ApplicationPurchasesRequestProvider(
    private val packageName: PackageName,
    private val loyaltyEnabled: Boolean,
) : () -> ApiRequest {

    override fun invoke(): ApiRequest =
        ApiRequest.Request(
            path = "api/v1/purchases/applications/${packageName.value}",
            headers = mapOf("rustore-loyalty-disabled" to (!loyaltyEnabled).toString()),
            body = null,
        )
}
