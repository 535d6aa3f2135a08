/*
 * Checks ProductPurchaseRepository against BillingService's catalogue. A known product yields an
 * unpaid purchase, and an unknown one fails with the service's message. A failure while mapping
 * the answer still stores the branding but puts nothing in the cache. The After hook clears the
 * shared catalogue.
 */
package ru.rustore.sdk.pay.internal

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.single.subscribe

@RunWith(RobolectricTestRunner::class)
class ProductPurchaseRepositoryTest {

    @After
    fun emptyCatalogue() {
        BillingService.catalogue.clear()
    }

    /**
     * Turns the reactive Single into a blocking Result. It waits up to five seconds for either
     * callback, so tests can use getOrThrow or exceptionOrNull.
     */
    private fun purchase(repository: ProductPurchaseRepository, id: String): Result<ProductPurchaseResult> {
        val done = CountDownLatch(1)
        var result: Result<ProductPurchaseResult>? = null
        repository.purchase(ProductPurchaseParams(ProductId(id)), ProductPurchaseType.ONE_STEP, loyaltyEnabled = true)
            .subscribe(onSuccess = { result = Result.success(it); done.countDown() }, onError = { result = Result.failure(it); done.countDown() })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun createsAnUnpaidPurchaseAndKeepsItWithItsBranding() {
        BillingService.catalogue["coins"] = JSONObject().put("type", "CONSUMABLE").put("title", "Coins").put("imageUrl", "")
        val controller = PayController(RuntimeEnvironment.getApplication())
        controller.initializer.start()
        // Taken from the serviceLocator that start created, so this repository is the fully wired
        // one.
        val repository = PayClientHolder.serviceLocator!!.productPurchaseRepository
        val created = purchase(repository, "coins").getOrThrow()
        assertEquals(ProductId("coins"), created.productId)
        assertEquals(ProductType.CONSUMABLE, created.productType)
        // A newly created purchase is not paid.
        assertFalse(created.paid)

        val unknown = purchase(repository, "gems").exceptionOrNull()
        // An unknown id comes back as RuStorePaymentCommonException carrying the service's
        // message.
        assertTrue(unknown is RuStorePaymentException.RuStorePaymentCommonException)
        assertEquals("Unknown product gems", unknown!!.message)
    }

    @Test
    fun aFailedMappingKeepsTheBrandingButCachesNothing() {
        // BUNDLE is a type this mapping fails on, as the IllegalArgumentException below shows.
        BillingService.catalogue["odd"] = JSONObject().put("type", "BUNDLE").put("title", "Odd").put("imageUrl", "")
        val cache = CachedProductPurchaseDataSource()
        val branding = PurchaseBrandingDataSource()
        val api = ProductPurchaseApi(HttpClientConfig(BillingService(), ResponseDeserializer()))
        // Wired by hand so the test can inspect the cache and branding sources directly.
        val repository = ProductPurchaseRepository(
            ProductPurchaseNetworkDataSource(api), cache, branding, ProductPurchaseMapper(), ProductPurchaseErrorMapper(),
        )
        assertTrue(purchase(repository, "odd").exceptionOrNull() is IllegalArgumentException)
        // Branding is kept even though mapping failed, while the cache stays empty, so the cache
        // is written only after a successful mapping.
        assertEquals(PurchaseBranding(false), branding.purchaseBranding)
        assertNull(cache.productPurchase)
    }
}
