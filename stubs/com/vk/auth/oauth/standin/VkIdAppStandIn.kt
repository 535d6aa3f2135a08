// Stand-in for the external VK app and its web sign-in page (a sign-in service, not rebuilt): it answers an auth
// request with the redirect that the real app would send back, for the account signed in on it: the request's uuid,
// state and redirect address, a fresh silent token (or, for response_type=code, a fresh code) and the user.
package com.vk.auth.oauth.standin

import android.net.Uri
import org.json.JSONObject
import java.util.UUID

class VkIdAppStandIn(
    private val userId: Long,
    private val firstName: String,
    private val lastName: String,
    private val phone: String?,
    private val tokenTtlSec: Long = 3600
) {
    /** The silent tokens handed out, in order. */
    val issuedTokens = mutableListOf<String>()

    /** The redirect for [request]; null when it names no redirect address. */
    fun answer(request: Uri): Uri? {
        val redirect = request.getQueryParameter("redirect_uri") ?: return null
        val payload = JSONObject()
            .put("uuid", request.getQueryParameter("uuid"))
            .put("ttl", tokenTtlSec)
            .put("user", JSONObject().put("id", userId).put("first_name", firstName).put("last_name", lastName)
                .put("avatar", null).put("phone", phone))
        if (request.getQueryParameter("response_type") == "code") {
            payload.put("oauth", JSONObject().put("code", UUID.randomUUID().toString()).put("state", request.getQueryParameter("state")))
        } else {
            payload.put("token", UUID.randomUUID().toString().also { issuedTokens += it })
        }
        return Uri.parse(redirect).buildUpon().appendQueryParameter("payload", payload.toString()).build()
    }
}
