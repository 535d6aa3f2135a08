/*
 * Verifies that the deprecated RuStoreBillingClient entry point initialises the factory singleton
 * and then acts as that singleton. It exposes the same products and purchases objects and handles
 * deeplinks the same way. A started application purchase opens PayActivity, and onNewIntent
 * reopens it only for an intent whose scheme matches the one given to init.
 */
@file:Suppress("DEPRECATION")

package ru.rustore.sdk.billingclient.utils.pub

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity

@RunWith(RobolectricTestRunner::class)
class RuStoreBillingClientMigrationExtTest {

    @Test
    fun legacyEntryForwardsToTheFactorySingleton() {
        val app = RuntimeEnvironment.getApplication()
        val logs = mutableListOf<String>()
        // The logger factory ignores its argument. With debugLogs on, init writes exactly one line
        // through the logger.
        val client = RuStoreBillingClient.init(app, "console-1", "mygame", { _ -> ExternalPaymentLogger { logs.add(it) } }, debugLogs = true)
        assertSame(client, RuStoreBillingClientFactory.singleton)
        assertSame(client.products, RuStoreBillingClient.products)
        assertSame(client.purchases, RuStoreBillingClient.purchases)
        assertEquals(1, logs.size)

        // A purchase is open: the return through the deeplink brings its pay screen back.
        RuStoreBillingClient.purchases.purchaseApplication("com.example.game")
        // nextStartedActivity removes the recorded start, so the checks below see only starts made
        // after this point.
        assertEquals(PayActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        RuStoreBillingClient.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("othergame://pay")))
        // A deeplink with a different scheme starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        RuStoreBillingClient.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mygame://pay")))
        assertEquals(PayActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
