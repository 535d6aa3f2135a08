package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.api.dto.ad.AdvertisementType
import com.vk.superapp.bridges.AdBridge
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.browser.internal.bridges.BridgeUtils
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserCoreBridge
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONObject

/**
 * The page's native ads (SHOW_NATIVE_ADS, {"ad_format": "interstitial" | "reward", "use_waterfall"}):
 * the host's ad bridge shows them; the page hears {"result": true} once an ad was shown, else an error.
 */
internal class JsAdsDelegateOld(private val bridge: JsVkBrowserCoreBridge) {
    private var pending: ((Long, AdvertisementType, Boolean) -> Unit)? = null

    fun showNativeAds(data: String?) {
        if (!bridge.checkMethod(JsApiMethodType.SHOW_NATIVE_ADS, data)) return
        val json = data?.let { runCatching { JSONObject(it) }.getOrNull() }
        val type = AdvertisementType.fromFormat(json?.optString("ad_format"))
            ?: return bridge.sendError(JsApiMethodType.SHOW_NATIVE_ADS, VkAppsErrors.Client.INVALID_PARAMS)
        val appId = bridge.getAppBridge()?.appId
        // One request at a time: an earlier one that got no outcome is dropped.
        pending?.let(AdBridge.results::remove)
        pending = object : (Long, AdvertisementType, Boolean) -> Unit {
            override fun invoke(id: Long, shownType: AdvertisementType, shown: Boolean) {
                if (id != appId || shownType != type || !AdBridge.results.remove(this)) return
                if (shown) bridge.sendSuccess(JsApiMethodType.SHOW_NATIVE_ADS, BridgeUtils.successResult())
                else bridge.sendError(JsApiMethodType.SHOW_NATIVE_ADS, VkAppsErrors.Client.CUSTOM_ERROR)
            }
        }.also(AdBridge.results::add)
        ShowNativeAdsAction(bridge.context, this, type, json!!.optBoolean("use_waterfall")).invoke()
    }

    companion object {
        fun getAppBridge(old: JsAdsDelegateOld) = old.bridge.getAppBridge()

        fun getAdsBridge(old: JsAdsDelegateOld) = SuperappBridges.adsBridge()

        fun getBridge(old: JsAdsDelegateOld) = old.bridge
    }
}
