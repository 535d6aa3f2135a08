/*
 * Works out which extra OAuth services to offer from a remote feature toggle.
 */
package com.vk.auth.oauth

import android.content.Context
import com.vk.toggle.anonymous.SakFeatures

internal class OauthPresenterDelegate(context: Context) {

    init {
        context.applicationContext
    }

    /**
     * Computed once on first access, so later toggle changes are not picked up. The list is either
     * empty or holds only ESIA, and holds ESIA only when RegistrationFunnel2 reports it available.
     */
    val services: List<VkOAuthService> by lazy {
        ArrayList<VkOAuthService>(2).apply {
            if (isEsiaEnabled) {
                VkOAuthService.ESIA.takeIf { RegistrationFunnel2.isAvailable(it) }?.let { add(it) }
            }
        }
    }

    // ESIA is offered only when the OAuth toggle is on and its comma-separated value lists it
    private val isEsiaEnabled: Boolean
        get() {
            val feature = SakFeatures.instance().getFeature(SakFeatures.Type.FEATURE_OAUTH_TOGGLE)
            // Example: "vk,esia" splits into {vk, esia} and enables ESIA. Split does not trim, so
            // "vk, esia" yields " esia", which does not match.
            val enabledServices = feature?.value?.split(',')?.toSet()
            return feature != null && feature.isEnabled && enabledServices != null && enabledServices.contains(esiaKey)
        }

    companion object {
        private const val esiaKey = "esia"
    }
}
