/*
 * Maps the web app's haptic calls to vibration patterns and plays them through one VibrationUtils
 * instance. Impact calls choose a pattern from a style, notification calls from a type, and
 * selection calls always use the selection pattern. An absent or unknown name is answered with
 * INVALID_PARAMS before any vibration. Each call also reads disable_vibration_fallback and passes
 * it on, and vibrate reports success, or an error when there is no context or the device call
 * returns false.
 */
package com.vk.superapp.browser.internal.bridges.js.features

import com.vk.superapp.browser.internal.bridges.BridgeUtils
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.internal.utils.VibrationUtils
import com.vk.superapp.browser.internal.utils.VibrationUtils.VibrationPattern
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONObject

internal class JsVibrationDelegate(private val bridge: JsVkBrowserBridge) {

    private val vibrationUtils = VibrationUtils()

    /**
     * Accepts exactly light, medium or heavy, matched case-sensitively, and returns null for
     * anything else.
     */
    private fun vibrationPatternByHapticStyle(style: String): VibrationPattern? {
        return when (style) {
            "light" -> VibrationPattern.LIGHT
            "medium" -> VibrationPattern.MEDIUM
            "heavy" -> VibrationPattern.HEAVY
            else -> null
        }
    }

    private fun vibrationPatternByNotificationType(style: String): VibrationPattern? {
        return when (style) {
            "success" -> VibrationPattern.SUCCESS
            "warning" -> VibrationPattern.WARNING
            "error" -> VibrationPattern.ERROR
            else -> null
        }
    }

    /**
     * A missing context gives UNKNOWN_ERROR, and a false result from VibrationUtils gives
     * UNSUPPORTED_PLATFORM.
     */
    private fun vibrate(type: JsApiMethodType, pattern: VibrationPattern, canFallback: Boolean) {
        val context = bridge.getContext()
        if (context == null) {
            bridge.sendError(type, VkAppsErrors.Client.UNKNOWN_ERROR)
            return
        }
        if (vibrationUtils.vibrate(context, pattern, canFallback))
            bridge.sendSuccess(type, BridgeUtils.successResponse())
        else
            bridge.sendError(type, VkAppsErrors.Client.UNSUPPORTED_PLATFORM)
    }

    fun tapticImpact(data: String) {
        val type = JsApiMethodType.TAPTIC_IMPACT_OCCURRED
        // Invalid JSON and a missing style both become null here, so {"style":"medium"} gives
        // MEDIUM while {} gives INVALID_PARAMS.
        val style = runCatching { JSONObject(data).getString("style") }.getOrNull()
        if (style == null) {
            bridge.sendError(type, VkAppsErrors.Client.INVALID_PARAMS)
            return
        }
        val pattern = vibrationPatternByHapticStyle(style)
        if (pattern == null) {
            bridge.sendError(type, VkAppsErrors.Client.INVALID_PARAMS)
            return
        }
        val fallback = runCatching {
            JSONObject(data).getString("disable_vibration_fallback")
        }.getOrNull()
        // String toBoolean is true only for "true" in any case, so a missing key, which is null
        // here, gives false.
        vibrate(type, pattern, fallback.toBoolean())
    }

    fun tapticNotification(data: String) {
        val type = JsApiMethodType.TAPTIC_NOTIFICATION_OCCURRED
        val styleType = runCatching { JSONObject(data).getString("type") }.getOrNull()
        if (styleType == null) {
            bridge.sendError(type, VkAppsErrors.Client.INVALID_PARAMS)
            return
        }
        val pattern = vibrationPatternByNotificationType(styleType)
        if (pattern == null) {
            bridge.sendError(type, VkAppsErrors.Client.INVALID_PARAMS)
            return
        }
        val fallback = runCatching {
            JSONObject(data).getString("disable_vibration_fallback")
        }.getOrNull()
        vibrate(type, pattern, fallback.toBoolean())
    }

    /**
     * No payload field picks the pattern, so only the fallback flag is read from data.
     */
    fun tapticSelection(data: String) {
        val type = JsApiMethodType.TAPTIC_SELECTION_CHANGED
        val pattern = VibrationPattern.SELECTION
        val fallback = runCatching {
            JSONObject(data).getString("disable_vibration_fallback")
        }.getOrNull()
        vibrate(type, pattern, fallback.toBoolean())
    }
}
