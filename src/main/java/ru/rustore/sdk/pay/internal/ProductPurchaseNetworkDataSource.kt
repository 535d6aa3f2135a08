package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId

/** The product purchase endpoint of the payment API. */
internal class ProductPurchaseApi(val apiClient: HttpClientConfig) {
    val purchasePath = "api/v1/purchases/products"
}

/** Creates product purchases on the payment API and reads its answers. */
internal class ProductPurchaseNetworkDataSource(val api: ProductPurchaseApi) {
    fun parse(json: JSONObject): PurchaseDto = PurchaseDto(
        purchaseId = json.getString("purchaseId"),
        invoiceId = json.getString("invoiceId"),
        productId = json.getString("productId"),
        productType = json.getString("productType"),
        purchaseType = json.getString("purchaseType"),
        status = json.getString("status"),
        branding = BrandingDto(json.getJSONObject("branding").getBoolean("whiteLabel")),
    )
}

/** The purchase as the payment API sends it. */
internal data class PurchaseDto(
    val purchaseId: String,
    val invoiceId: String,
    val productId: String,
    val productType: String,
    val purchaseType: String,
    val status: String,
    val branding: BrandingDto,
)

/** Whether the purchase is shown without the store's branding (white label). */
internal data class BrandingDto(val value: Boolean)

/** A created product purchase. */
internal data class ProductPurchaseResult(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val productId: ProductId,
    val productType: ProductType,
    val purchaseType: ProductPurchaseType,
    val paid: Boolean,
)

internal class ProductPurchaseRequestProvider(
    private val api: ProductPurchaseApi,
    private val params: ru.rustore.sdk.pay.model.ProductPurchaseParams,
    private val purchaseType: ProductPurchaseType,
    private val loyaltyEnabled: Boolean,
) : () -> ApiRequest {
    override fun invoke(): ApiRequest = ApiRequest.Request(
        path = api.purchasePath,
        headers = mapOf("rustore-loyalty-disabled" to (!loyaltyEnabled).toString()),
        body = JSONObject().put("productId", params.productId.value).put("purchaseType", purchaseType.name).toString(),
    )
}

internal class ProductPurchaseResponseParser(
    private val source: ProductPurchaseNetworkDataSource,
) : (JSONObject) -> PurchaseDto {
    override fun invoke(json: JSONObject): PurchaseDto = source.parse(json)
}

internal class ProductPurchaseMapper {
    fun map(dto: PurchaseDto) = ProductPurchaseResult(
        purchaseId = PurchaseId(dto.purchaseId),
        invoiceId = InvoiceId(dto.invoiceId),
        productId = ProductId(dto.productId),
        productType = ProductType.valueOf(dto.productType),
        purchaseType = ProductPurchaseType.valueOf(dto.purchaseType),
        paid = dto.status == "PAID",
    )
}

/** Errors that the payment API reports become the SDK's payment error; others pass unchanged. */
internal class ProductPurchaseErrorMapper {
    fun map(error: Throwable): Throwable = when (error) {
        is ApiException -> ru.rustore.sdk.pay.model.RuStorePaymentException.RuStorePaymentCommonException(error.message.orEmpty())
        else -> error
    }
}

/** The last created product purchase. */
internal class CachedProductPurchaseDataSource {
    @Volatile
    var productPurchase: ProductPurchaseResult? = null
}

/** Whether the current purchase is shown white-label. */
internal data class PurchaseBranding(val whiteLabelEnabled: Boolean)

internal class PurchaseBrandingDataSource {
    @Volatile
    var purchaseBranding: PurchaseBranding? = null
}

/** The name ProductPurchaseSources gives the same data source. */
internal typealias PurchaseNetworkDataSource = ProductPurchaseNetworkDataSource
