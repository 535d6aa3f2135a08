// Stand-in for the external VK app and its web sign-in page (a sign-in service, not rebuilt): it answers an auth
// request with the redirect that the real app would send back, for the account signed in on it: the request's uuid,
// state and redirect address, a fresh silent token (or, for response_type=code, a fresh code) and the user.
// Signed in on the device ([signedIn]), it also hands its user over to the silent-auth client, with a fresh silent token.
// Its tokens go into VK's table (VkSilentTokens); where its session is partial, so are they.
package com.vk.auth.oauth.standin

import android.net.Uri
import com.vk.auth.api.standin.VkSilentTokens
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class VkIdAppStandIn(
    private val userId: Long,
    private val firstName: String,
    private val lastName: String,
    private val phone: String?,
    private val tokenTtlSec: Long = 3600,
    /** The app's session is partial: the user must confirm it with the password. */
    private val partial: Boolean = false
) {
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
            payload.put("token", VkSilentTokens.issue(userId, request.getQueryParameter("uuid").orEmpty(), partial))
        }
        return Uri.parse(redirect).buildUpon().appendQueryParameter("payload", payload.toString()).build()
    }

    /** The account handed over to a silent-auth caller of the app installed as [providerPackage], with a fresh silent token. */
    fun handOver(providerPackage: String): SilentAuthInfo {
        val uuid = UUID.randomUUID().toString()
        return SilentAuthInfo(UserId(userId), uuid, VkSilentTokens.issue(userId, uuid, partial), System.currentTimeMillis() / 1000 + tokenTtlSec,
            firstName, null, null, null, lastName, phone, null).apply { this.providerPackage = providerPackage }
    }

    companion object {
        /** The VK apps signed in on this device, by package name (what a test or the start plays as installed). */
        val signedIn = ConcurrentHashMap<String, VkIdAppStandIn>()
    }
}
