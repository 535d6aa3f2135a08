package com.vk.superapp.browser.internal.bridges.js.features

import android.content.Context
import android.location.Location
import com.vk.location.common.VkLocationHelper
import com.vk.superapp.advertisement.AdvertismentBannerHelper
import com.vk.superapp.bridges.SuperappBridges

/**
 * Builds the banner request parameters for the given location.
 * The empty location is not passed on; any failure yields an empty map.
 */
internal class BannerParamsProvider(
    private val context: Context,
    private val old: JsAdsDelegateOld
) : (Location?) -> Map<String, Any?> {
    override fun invoke(location: Location?): Map<String, Any?> {
        // The empty-location sentinel becomes null, so it is never passed on as a real position.
        val actualLocation = location.takeIf { it != VkLocationHelper.emptyLocation() }
        return try {
            // With no app bridge the app id falls back to 0.
            AdvertismentBannerHelper.getBannerParameters(
                context,
                JsAdsDelegateOld.getAppBridge(old)?.appId ?: 0L,
                SuperappBridges.session().currentSession().userId(),
                actualLocation
            )
        } catch (e: Throwable) {
            // A throw from any step and a null result both end as an empty map.
            null
        } ?: emptyMap()
    }
}
