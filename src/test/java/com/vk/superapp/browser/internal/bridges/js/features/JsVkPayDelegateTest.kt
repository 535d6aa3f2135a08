/*
 * Checks the card and secure-token methods for the page of app 7, the id that start stores in the
 * superapp.vkpay.app_id property. Whether a card can be added depends on the tokens held by the
 * wallet set as SuperappBridges.tapAndPay. Adding a card is answered through the fragment's
 * onActivityResult, and setting a secure token needs biometrics. A page of app 8 is refused adding
 * a card with code 7.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import com.vk.api.sdk.utils.VKUtils
import com.vk.core.util.DeviceIdProvider
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.tapandpay.VkTokenizationNetworkName
import com.vk.superapp.bridges.standin.TapAndPayStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class JsVkPayDelegateTest {

    @Before
    fun start() {
        // Set before each test, before any page is built; only app 7 matches it.
        System.setProperty("superapp.vkpay.app_id", "7")
    }

    /**
     * Returns the data object of a page event.
     */
    private fun data(event: JSONObject) = event.getJSONObject("data")

    @Test
    fun checksTheWalletAndAddsACard() {
        val wallet = TapAndPayStandIn().also { SuperappBridges.tapAndPay = it }
        val page = MiniAppPage(WebApiApplication(7L, "VK Pay"))
        val request = """{"device_tokens": ["t1"], "network_name": "visa"}"""
        // With no tokens in the wallet yet, the request for device token t1 on visa gives result
        // true and a non-empty client_wallet_id.
        val answer = page.awaitEvent { page.bridge.VKWebAppCanAddVirtualCard(request) }
        assertEquals("VKWebAppCanAddVirtualCardResult", answer.getString("type"))
        val free = data(answer)
        assertTrue(free.getBoolean("result"))
        assertTrue(free.getString("client_wallet_id").isNotEmpty())

        // Once the wallet holds t1 under VISA, the same request gives false.
        wallet.tokens(VkTokenizationNetworkName.VISA) += "t1"
        assertFalse(data(page.awaitEvent { page.bridge.VKWebAppCanAddVirtualCard(request) }).getBoolean("result"))

        page.bridge.VKWebAppAddCard("""{"cardholder_name": "A B", "last_digits": "1234", "opc": "secret"}""")
        // This only runs posted work; the card's answer arrives with the activity result delivered
        // next.
        page.lastEvent()
        @Suppress("DEPRECATION")
        page.fragment.onActivityResult(10051, Activity.RESULT_OK, Intent().putExtra("extra_issuer_token_id", "issuer-1"))
        assertEquals("issuer-1", data(page.lastEvent()).getString("token"))
    }

    @Test
    fun secureTokenNeedsBiometricsAndOnlyVkPayGetsCards() {
        val page = MiniAppPage(WebApiApplication(7L, "VK Pay"))
        val biometrics = Shadow.extract<ShadowBiometricManager>(page.activity.getSystemService(BiometricManager::class.java))
        // With authentication unavailable, setting a valid token fails with code 6.
        biometrics.setCanAuthenticate(false)
        page.bridge.VKWebAppSecureTokenSet("""{"token": "pay-1"}""")
        assertEquals(6, page.lastErrorCode())

        biometrics.setCanAuthenticate(true)
        page.bridge.VKWebAppSecureTokenSet("{}")
        // With biometrics available but no token field, set fails with code 5.
        assertEquals(5, page.lastErrorCode())
        page.bridge.VKWebAppSecureTokenSet("""{"token": "pay-1"}""")
        assertTrue(data(page.lastEvent()).getBoolean("result"))
        page.bridge.VKWebAppSecureTokenGetInfo("{}")
        var info = data(page.lastEvent())
        assertTrue(info.getBoolean("stored"))
        // device_id is the MD5 hash of the id from DeviceIdProvider for this activity.
        assertEquals(VKUtils.MD5.hash(DeviceIdProvider.getDeviceId(page.activity)), info.getString("device_id"))
        page.bridge.VKWebAppSecureTokenRemove("{}")
        page.bridge.VKWebAppSecureTokenGetInfo("{}")
        info = data(page.lastEvent())
        // After the token is removed, stored reads false.
        assertFalse(info.getBoolean("stored"))

        val other = MiniAppPage(WebApiApplication(8L, "game"))
        other.bridge.VKWebAppAddCard("""{"cardholder_name": "A B", "last_digits": "1234", "opc": "secret"}""")
        // Adding a card from app 8 fails with code 7.
        assertEquals(7, other.lastErrorCode())
    }
}
