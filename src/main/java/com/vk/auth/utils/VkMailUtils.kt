/*
 * Builds mail URLs that carry the user's email-ads choice, and registers a JavaScript bridge that
 * lets web pages change that choice in the auth model.
 */
package com.vk.auth.utils

import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthModel
import com.vk.core.extensions.toUriWithQueryParameter
import com.vk.core.extensions.withQueryParameter
import com.vk.superapp.browser.internal.bridges.js.features.JsFeatureRegistry
import org.json.JSONObject

object VkMailUtils {

    fun buildMailUrl(original: String): String {
        val uri = original
            .toUriWithQueryParameter("unauthorized", "1")
            .let {
                // Only NOT_ACCEPTED adds not_accepted=1; every other value leaves the URL with
                // just unauthorized=1.
                when (AuthLibBridge.authModel.getEmailAdsAcceptance()) {
                    AuthModel.EmailAdsAcceptance.NOT_ACCEPTED -> it.withQueryParameter("not_accepted", "1")
                    else -> it
                }
            }

        return uri.toString()
    }

    fun exposeAdsAcceptanceBridge() {
        JsFeatureRegistry
            .register("changeEmailAdsAcceptance") { json ->
                val result = json ?: return@register null
                val accepted = result.getBoolean("accepted")

                val acceptance = if (accepted) {
                    AuthModel.EmailAdsAcceptance.ACCEPTED
                } else {
                    AuthModel.EmailAdsAcceptance.NOT_ACCEPTED
                }

                AuthLibBridge.authModel.setEmailAdsAcceptance(acceptance)

                return@register JSONObject().put("result", 1)
            }
    }
}
