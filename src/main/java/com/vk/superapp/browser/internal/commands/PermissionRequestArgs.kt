/*
 * Copies the request's "text" to the clipboard and answers through the attached bridge. A missing,
 * non-JSON or text-less request gets INVALID_PARAMS, and no clipboard service gets UNKNOWN_ERROR.
 */
package com.vk.superapp.browser.internal.commands

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.vk.superapp.browser.internal.bridges.JsApiMethodType
import com.vk.superapp.core.errors.VkAppsErrors
import org.json.JSONException
import org.json.JSONObject

/**
 * The copy-text command: puts the request's "text" on the clipboard and answers {"result": true}.
 */
internal class PermissionRequestArgs : BaseCommand() {

    override fun execute(data: String?) {
        // A detached or never attached command sends no answer at all.
        val bridge = bridge ?: return
        val text = try {
            // A null request becomes "", which JSONObject rejects, so it lands in the
            // INVALID_PARAMS branch.
            JSONObject(data ?: "").getString("text")
        } catch (e: JSONException) {
            bridge.sendError(JsApiMethodType.COPY_TEXT, VkAppsErrors.Client.INVALID_PARAMS)
            return
        }
        val clipboard = bridge.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboard == null) {
            bridge.sendError(JsApiMethodType.COPY_TEXT, VkAppsErrors.Client.UNKNOWN_ERROR)
            return
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        // The answer carries the request's request_id only when that is present and non-empty.
        bridge.sendSuccess(JsApiMethodType.COPY_TEXT, JSONObject().put("result", true), bridge.getRequestId(data))
    }
}
