/*
 * Fetches the app's products from the payment API in steps that small function classes chain
 * together. ProductFetcher.request posts the product ids and deserializes the answer, parse turns
 * its "products" array into DTOs, and isAvailable keeps only purchasable types.
 * ProductRemoteSource.toProduct maps each DTO to the model Product, and ProductRepository keeps
 * the last list.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONArray
import org.json.JSONObject
import ru.rustore.sdk.pay.model.AmountLabel
import ru.rustore.sdk.pay.model.Currency
import ru.rustore.sdk.pay.model.Price
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.Url

/**
 * The chain that fetches the app's products from the payment API: service, repository, remote
 * source and fetcher.
 */
public class ProductController internal constructor(
    internal val productService: ProductService,
) {
    /**
     * The public no-argument constructor assembles the whole chain with a new BillingService and
     * ResponseDeserializer; internal code can pass its own ProductService instead.
     */
    public constructor() : this(
        ProductService(ProductRepository(ProductRemoteSource(ProductFetcher(HttpClientConfig(BillingService(), ResponseDeserializer())))))
    )
}

internal class ProductService(val productRepository: ProductRepository)

/** Keeps the products of the last fetch. */
internal class ProductRepository(val productRemoteSource: ProductRemoteSource) {
    @Volatile
    var products: List<Product> = emptyList()
}

internal class ProductRemoteSource(val productFetcher: ProductFetcher) {
    /**
     * DTO strings are wrapped in model value types, and a null price stays null rather than
     * becoming zero.
     */
    fun toProduct(dto: ProductDto): Product = Product(
        productId = ProductId(dto.productId),
        type = dto.type,
        amountLabel = AmountLabel(dto.amountLabel),
        price = dto.price?.let(::Price),
        currency = Currency(dto.currency),
        imageUrl = Url(dto.imageUrl),
        title = dto.title,
        description = dto.description,
    )
}

/** Asks the payment API for products and reads its answer. */
internal class ProductFetcher(private val api: HttpClientConfig) {

    /**
     * The body looks like {"productIds":["a","b"]}; deserialize throws ApiException when the
     * answer has a non-zero "code".
     */
    fun request(ids: List<ProductId>): JSONObject {
        val body = JSONObject().put("productIds", JSONArray(ids.map { it.value }))
        val request = ApiRequest.Request(path = "api/v1/products", headers = emptyMap(), body = body.toString())
        return api.deserializer.deserialize(api.httpClient.execute(request))
    }

    fun parse(json: JSONObject): List<ProductDto> {
        // getJSONArray throws when the answer has no "products" array, and an empty array yields
        // an empty list.
        val products = json.getJSONArray("products")
        return (0 until products.length()).map { i ->
            val item = products.getJSONObject(i)
            // Required fields use getString and throw when missing; optional texts become null
            // when absent or empty, and subscriptionInfo is always null here.
            ProductDto(
                productId = item.getString("productId"),
                type = item.getString("type"),
                amountLabel = item.getString("amountLabel"),
                price = if (item.isNull("price")) null else item.getInt("price"),
                currency = item.getString("currency"),
                imageUrl = item.getString("imageUrl"),
                promoImageUrl = item.optString("promoImageUrl").ifEmpty { null },
                title = item.getString("title"),
                description = item.optString("description").ifEmpty { null },
                subscriptionInfo = null,
            )
        }
    }

    /** Only products of a type that can be bought are passed on. */
    fun isAvailable(dto: ProductDto): Boolean = dto.type in AVAILABLE_TYPES

    private companion object {
        /**
         * Any other type, such as APPLICATION, is dropped by isAvailable.
         */
        val AVAILABLE_TYPES = setOf("CONSUMABLE", "NON_CONSUMABLE", "SUBSCRIPTION")
    }
}
