/*
 * Shows native ads of the given type through the ads bridge for the current app, taking the ads
 * bridge, the app bridge and the error target from the given delegate.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import android.content.Context
import com.vk.superapp.api.dto.ad.AdvertisementType
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors

/**
 * Shows native ads, or reports an unknown error when the context or a bridge is missing.
 */
internal class ShowNativeAdsAction(
    private val context: Context?,
    private val old: JsAdsDelegateOld,
    private val type: AdvertisementType,
    private val multiple: Boolean,
) : Function0<Unit> {
    override fun invoke() {
        if (context == null || JsAdsDelegateOld.getAppBridge(old) == null || JsAdsDelegateOld.getAdsBridge(old) == null) {
            JsAdsDelegateOld.getBridge(old).sendError(
                JsApiMethodType.SHOW_NATIVE_ADS,
                VkAppsErrors.Client.UNKNOWN_ERROR
            )
        } else {
            // Both bridges are read from the delegate again here rather than kept from the check
            // above. The app bridge's appId identifies the app, and multiple is passed through
            // unchanged.
            JsAdsDelegateOld.getAdsBridge(old)!!.showNativeAds(
                context,
                JsAdsDelegateOld.getAppBridge(old)!!.appId,
                type,
                multiple
            )
        }
    }
}
