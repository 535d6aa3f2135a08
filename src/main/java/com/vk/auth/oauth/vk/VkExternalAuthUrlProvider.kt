/*
 * Builds the web OAuth URI for an app. It looks up the app's connection, whose authUrl is the
 * base, through a per-instance cache. For a sid it also fetches an external auth token, and
 * buildAuthUri combines the two. A DefaultSource skips the token request, while a SidSource adds
 * the token as an encoded action. The returned Single emits on the Android main thread.
 */
package com.vk.auth.oauth.vk

import android.net.Uri
import android.util.Base64
import com.vk.superapp.api.dto.auth.ExternalAuthToken
import com.vk.superapp.api.dto.auth.VkAuthConnection
import com.vk.superapp.bridges.SuperappBridges
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class VkExternalAuthUrlProvider {

    /**
     * Keyed by app id; entries are added only after a successful fetch and live as long as this
     * provider.
     */
    private val remoteConnections = ConcurrentHashMap<Int, VkAuthConnection>()

    private fun fetchRemoteConnection(connectionId: Int): Single<VkAuthConnection> {
        remoteConnections[connectionId]?.let {
            return Single.just(it)
        }
        // Only a successful response is cached, so a failed fetch is retried on the next call.
        return SuperappBridges.superappApi().auth.getConnection(connectionId)
            .doOnSuccess { connection ->
                remoteConnections[connectionId] = connection
            }
    }

    sealed class AuthSource(
        val appId: Int,
        val uuid: String,
        val redirectUrl: String,
        val codeChallenge: String?,
        val state: String?
    ) {

        class DefaultSource(
            appId: Int,
            uuid: String,
            redirectUrl: String,
            codeChallenge: String?,
            state: String?
        ) : AuthSource(appId, uuid, redirectUrl, codeChallenge, state)

        class SidSource(val sid: String, appId: Int, uuid: String, redirectUrl: String, codeChallenge: String?, state: String?) :
            AuthSource(appId, uuid, redirectUrl, codeChallenge, state)
    }

    fun getAuthUri(source: AuthSource) : Single<Uri> {

        val authInfoObservable = when (source) {
            is AuthSource.DefaultSource -> {
                // Placeholder token result; its empty token fails the check in buildAuthUri, so no
                // action is added.
                Single.just(EMPTY_RESULT)
            }
            is AuthSource.SidSource -> {
                SuperappBridges.superappApi().auth.getExternalAuthToken(
                    source.appId,
                    null,
                    null,
                    source.sid,
                    true
                )
            }
        }
        // zip waits for both the connection and the token; if either fails, the returned Single
        // fails and no URI is built.
        return Single.zip(fetchRemoteConnection(source.appId), authInfoObservable) { connection, authInfo ->
            buildAuthUri(connection.authUrl, authInfo.token, source)
        }.observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        private val EMPTY_RESULT = ExternalAuthToken("")

        private fun buildAuthUri(
            authUrl: String,
            token: String,
            source: AuthSource
        ): Uri {
            val uriBuilder = OauthUrlBuilder()
                .setUuid(source.uuid)
                .setRedirectUrl(source.redirectUrl)

            // PKCE parameters are set only when both values are present; with just one of them
            // neither is sent.
            if (source.codeChallenge != null && source.state != null) {
                uriBuilder.enablePkce()
                uriBuilder.setState(source.state)
                uriBuilder.setCodeChallenge(source.codeChallenge)
            }

            // The token is passed to the web page as a URL-safe base64 JSON action
            if ("" != token) {
                // The JSON is serialized to bytes and base64-encoded URL-safe without line
                // wrapping, so the action fits in a URL as one value.
                val clientAccessTokenBytes = JSONObject(mapOf(
                    "name" to "login_with_user_external",
                    "token" to token
                )).toString().toByteArray()
                val clientAccessToken = Base64.encodeToString(clientAccessTokenBytes, Base64.NO_WRAP or Base64.URL_SAFE)
                uriBuilder.setAction(clientAccessToken)
            }

            return uriBuilder.build(authUrl)
        }
    }
}
