/*
 * Translates texts for the web app. The payload names the texts and a target language, the
 * superapp API performs the translation, and the translated texts and detected source language are
 * sent back as JSON. The subscription is kept in the view's disposables when a view exists.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.core.extensions.toStringList
import com.vk.core.util.toJsonArray
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.core.errors.VkAppsErrors
import com.vk.superapp.core.utils.WebLogger
import org.json.JSONArray
import org.json.JSONObject

internal class JsTranslationsDelegate(private val bridge: JsVkBrowserBridge) {

    fun translate(data: String?) {
        if (data == null) {
            bridge.sendError(
                JsApiMethodType.TRANSLATE,
                VkAppsErrors.Client.MISSING_PARAMS
            )
            return
        }
        if (!bridge.validateRequest(JsApiMethodType.TRANSLATE, data)) return
        // Any exception from parsing, such as invalid JSON or a missing texts or
        // translation_language key, ends as INVALID_PARAMS and is logged.
        try {
            val jsData = JSONObject(data)
            // Texts may be a JSON array or a comma-separated string, and "a,,b" yields ["a", "b"]
            // because empty pieces are dropped. Any other type is rejected before a request is
            // made.
            val texts = when (val jsonArrayTexts = jsData.get("texts")) {
                is JSONArray -> jsonArrayTexts.toStringList()
                is String -> jsonArrayTexts.split(",").filter { it.isNotEmpty() }
                else -> {
                    bridge.sendError(
                        JsApiMethodType.TRANSLATE,
                        VkAppsErrors.Client.INVALID_PARAMS
                    )
                    return
                }
            }
            val lang = jsData.getString("translation_language")
            superappApi.translations
                .translate(texts, lang)
                .subscribe({
                    val json = JSONObject().apply {
                        put("texts", it.texts?.toJsonArray())
                        put("source_lang", it.sourceLang)
                    }
                    bridge.sendSuccess(JsApiMethodType.TRANSLATE, json)
                }, {
                    bridge.sendThrowable(JsApiMethodType.TRANSLATE, it)
                })
                .also { bridge.presenter?.getView()?.disposables?.add(it) }
        } catch (e: Exception) {
            bridge.sendError(JsApiMethodType.TRANSLATE, VkAppsErrors.Client.INVALID_PARAMS)
            WebLogger.logThrowable(e)
        }
    }
}
