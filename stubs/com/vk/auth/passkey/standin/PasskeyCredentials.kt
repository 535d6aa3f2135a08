// Stand-in for the device's passkey service (the platform's credential manager with the passkeys that the device keeps),
// which a device provides and which is not rebuilt here: it answers a passkey request with the first passkey that the
// request allows, for the request's challenge. A request that allows none finds no passkey on the device and is refused.
package com.vk.auth.passkey.standin

import android.app.Activity
import org.json.JSONObject

object PasskeyCredentials {

    class NoCredentialException(message: String) : Exception(message)

    /** The answer to the passkey request [requestJson]; the platform would ask the user over [activity] first. */
    @Suppress("UNUSED_PARAMETER")
    fun getCredential(activity: Activity, requestJson: String): String {
        val request = JSONObject(requestJson)
        val allowed = request.optJSONArray("allowCredentials")
        if (allowed == null || allowed.length() == 0) throw NoCredentialException("No passkey on this device")
        return JSONObject()
            .put("id", allowed.getJSONObject(0).getString("id"))
            .put("response", JSONObject().put("challenge", request.getString("challenge")))
            .toString()
    }
}
