/*
 * resolve sends utils.resolveScreenName with the last path segment of the url and gives the
 * object's type and id. The url given is kept in the result.
 */
package com.vk.superapp.api.internal

import com.vk.superapp.api.dto.app.WebLinkInfo
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject

/** Resolves a link to what it names, by the screen name that ends its path. */
object WebLinkUtils {
    fun resolve(url: String, ref: String?): Observable<WebLinkInfo> =
        ResolveRequest(url, ref).toObservable()

    /**
     * The url is kept as a field, since parse puts it into the WebLinkInfo.
     */
    private class ResolveRequest(private val url: String, ref: String?) : ApiCallHelper<WebLinkInfo>("utils.resolveScreenName") {
        init {
            addStringParam("screen_name", android.net.Uri.parse(url).lastPathSegment.orEmpty())
            addStringParam("ref", ref)
        }

        override fun parse(responseJson: JSONObject) = responseJson.getJSONObject("response")
            .let { WebLinkInfo(it.getString("type"), it.getLong("object_id"), url) }
    }
}
