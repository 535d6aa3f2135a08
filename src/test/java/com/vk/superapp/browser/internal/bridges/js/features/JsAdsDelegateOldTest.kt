/*
 * Checks that VKWebAppShowNativeAds goes through whichever AdBridge the kit was last started with.
 * With DefaultSuperappAdBridge, an interstitial fails with code 9 and a banner with code 5. An
 * AdBridge that reports success to every listener in AdBridge.results makes the page get
 * VKWebAppShowNativeAdsResult. Each startKit call re-runs SuperappBridges.init for the same page,
 * so the ad bridge passed last is the one the page's requests reach.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import android.content.Context
import com.vk.superapp.SuperappKitCommon
import com.vk.superapp.advertisement.bridges.DefaultSuperappAdBridge
import com.vk.superapp.analytics.StubSuperappAnalyticsBridge
import com.vk.superapp.api.dto.ad.AdvertisementType
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.api.standin.unused
import com.vk.superapp.bridges.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsAdsDelegateOldTest {

    /**
     * One page serves both kit starts; it is built before either SuperappBridges.init call in the
     * test.
     */
    private val page = MiniAppPage(WebApiApplication(7L, "game"))

    /** The kit's bridges as its start hands them, with [ad] for the ads. */
    private fun startKit(ad: AdBridge) = SuperappBridges.init(
        SuperappKitCommon.Bridges(unused(), unused(), unused()),
        SuperappKitCommon.ExternalBridges(
            DefaultSessionBridge(), DefaultLocationBridge(), DefaultPermissionsBridge(), DefaultShareBridge(),
            StubSuperappAnalyticsBridge, unused<com.vk.superapp.bridges.internal.InternalBridge>(), DefaultBrowserLauncher(), DefaultPurchasesBridgeHolder(), DefaultImageBridge(),
            ad, DefaultClipboardBridge(), DefaultPushBridge(), DefaultSuperappPurchasesBridge(), PermissionResult()
        )
    )

    @Test
    fun showsTheAdThatTheAdServiceHasElseFails() {
        // The first start uses the default ad bridge, whose answers differ by format, as the two
        // codes below show.
        startKit(DefaultSuperappAdBridge())
        page.bridge.VKWebAppShowNativeAds("""{"ad_format": "interstitial"}""")
        assertEquals(9, page.lastErrorCode())
        page.bridge.VKWebAppShowNativeAds("""{"ad_format": "banner"}""")
        assertEquals(5, page.lastErrorCode())

        val shown = mutableListOf<AdvertisementType>()
        // This bridge records each requested type, then reports success at once instead of showing
        // anything.
        startKit(object : AdBridge {
            override fun showNativeAds(context: Context, appId: Long, type: AdvertisementType, multiple: Boolean) {
                shown += type
                // Each listener gets the app id, the type and true; the page's result event that
                // the next assertion reads follows this report.
                AdBridge.results.forEach { it(appId, type, true) }
            }
        })
        page.bridge.VKWebAppShowNativeAds("""{"ad_format": "reward"}""")
        assertEquals("VKWebAppShowNativeAdsResult", page.lastEvent().getString("type"))
        // The "reward" format reached the bridge as AdvertisementType.REWARD, and the bridge was
        // asked exactly once.
        assertEquals(listOf(AdvertisementType.REWARD), shown)
    }
}
