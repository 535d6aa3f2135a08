// Stand-in for the ad SDK's banner helper (not served): the targeting parameters of a banner request,
// from the app, the user, the device's screen and language, and the position when one is known.
package com.vk.superapp.advertisement

import android.content.Context
import android.location.Location
import com.vk.dto.common.id.UserId

object AdvertismentBannerHelper {
    fun getBannerParameters(context: Context, appId: Long, userId: UserId, location: Location?): Map<String, Any?> {
        val metrics = context.resources.displayMetrics
        return mapOf(
            "app_id" to appId,
            "user_id" to userId.value,
            "screen" to "${metrics.widthPixels}x${metrics.heightPixels}",
            "lang" to context.resources.configuration.locales[0].language,
            "lat" to location?.latitude,
            "lon" to location?.longitude
        )
    }
}
