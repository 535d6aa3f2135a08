package com.vk.superapp.api.dto.story

import org.json.JSONObject

/**
 * The story that a mini app offers to share: its background ("image", "video" or "none") with the
 * media's url or blob, and whether the user may change it.
 */
class WebStoryBox(val backgroundType: String, val url: String?, val blob: String?, val locked: Boolean) {
    companion object {
        /** Throws JSONException when the background type is missing. */
        fun parse(json: JSONObject) = WebStoryBox(
            json.getString("background_type"),
            json.optString("url").ifEmpty { null },
            json.optString("blob").ifEmpty { null },
            json.optBoolean("locked")
        )
    }
}
