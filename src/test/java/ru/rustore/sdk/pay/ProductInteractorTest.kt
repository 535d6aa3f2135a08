/*
 * Fills the shared BillingService catalogue with JSON products and checks what getProducts
 * returns. Only requested ids that the catalogue knows and whose type is buyable come back, with
 * their price mapped from the JSON. The After hook clears the catalogue because it is shared
 * between tests.
 */
package ru.rustore.sdk.pay

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.rustore.sdk.pay.internal.BillingService
import ru.rustore.sdk.pay.internal.ProductController
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId

class ProductInteractorTest {

    @After
    fun emptyCatalogue() {
        BillingService.catalogue.clear()
    }

    /**
     * Builds a catalogue entry in which only productId and type vary. The 9900 price is what the
     * mapped Product must report.
     */
    private fun product(id: String, type: String) = JSONObject()
        .put("productId", id).put("type", type).put("amountLabel", "100 coins").put("price", 9900)
        .put("currency", "RUB").put("imageUrl", "").put("title", "Coins $id")

    @Test
    fun getProductsReturnsTheKnownProductsOfBuyableTypes() {
        BillingService.catalogue["coins"] = product("coins", "CONSUMABLE")
        BillingService.catalogue["bundle"] = product("bundle", "BUNDLE")
        val done = CountDownLatch(1)
        var products: List<Product>? = null
        ProductInteractor(ProductController())
            .getProducts(listOf(ProductId("coins"), ProductId("bundle"), ProductId("missing")))
            .addOnSuccessListener { products = it; done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // bundle is known but has type BUNDLE, and missing is absent from the catalogue, so coins
        // is the only product left.
        assertEquals(listOf(ProductId("coins")), products!!.map { it.productId })
        assertEquals(9900, products!![0].price?.value)
    }
}
