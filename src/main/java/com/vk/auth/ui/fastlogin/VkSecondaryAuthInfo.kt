/*
 * Maps OAuth services usable as a secondary sign-in option to their text, description and icon
 * resources, with MAILRU as the only entry. The companion lookups match a SilentAuthInfo or a
 * VkOAuthService against each entry's oAuthService.
 */
package com.vk.auth.ui.fastlogin

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.vk.auth.client.ClientColors
import com.vk.auth.client.RationaleRequest
import com.vk.auth.client.ServiceResources
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.ui.VkOAuthServiceInfo
import com.vk.core.extensions.getDrawableCompat
import com.vk.core.extensions.resolveColor
import com.vk.silentauth.SilentAuthInfo

internal enum class VkSecondaryAuthInfo(
        val serviceInfo: VkOAuthServiceInfo,
        val textRes: Int,
        val descriptionRes: Int,
        @DrawableRes
        private val iconRes: Int
) {
    MAILRU(VkOAuthServiceInfo.MAILRU, ServiceResources.mailRuText, ServiceResources.mailRuDescription, RationaleRequest.mailRuIcon);

    val oAuthService: VkOAuthService
        get() = serviceInfo.oAuthService

    /**
     * mutate() comes before setTint so the tint changes only this drawable and not state it may
     * share with others loaded from the same resource; the result is null when the lookup yields
     * null.
     */
    fun getIcon(context: Context): Drawable? {
        return context.getDrawableCompat(iconRes)?.apply {
            mutate()
            setTint(context.resolveColor(ClientColors.iconTint))
        }
    }

    companion object {
        /**
         * Returns null when the info maps to no service or when that service has no entry here.
         */
        fun fromSilentAuthInfo(silentAuthInfo: SilentAuthInfo): VkSecondaryAuthInfo? {
            val service = VkOAuthService.fromSilentAuthInfo(silentAuthInfo)
            return service?.let { findByService(it) }
        }

        fun findByService(service: VkOAuthService?): VkSecondaryAuthInfo? {
            if (service == null) {
                return null
            }
            return values().firstOrNull { it.oAuthService == service }
        }

        fun requireByService(service: VkOAuthService): VkSecondaryAuthInfo {
            // Unlike findByService, an unmatched service throws, and the message carries the
            // service name.
            return findByService(service) ?: throw IllegalArgumentException("${service.name} is not supported as secondary auth!")
        }
    }
}
