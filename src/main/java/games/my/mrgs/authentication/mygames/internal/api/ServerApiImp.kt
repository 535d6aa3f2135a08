/*
 * Implements ServerApi over HTTP on the IO dispatcher, building endpoints from the project id and
 * host. checkAuthentication posts the session token, maps failures to exceptions and turns the
 * nested response into credentials through ParseUtils and an AuthToken. isSubscribed sends a GET
 * whose query carries only the non-empty identifiers and reads a single boolean from the response.
 */
package games.my.mrgs.authentication.mygames.internal.api

import android.net.Uri
import games.my.mrgs.Clock
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.Credentials
import games.my.mrgs.internal.Host
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.api.retry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import validation.errorMessage
import validation.execute

class ServerApiImp(
    private val projectId: String,
    private val host: Host
) : ServerApi {

    override suspend fun checkAuthentication(
        sessionToken: String,
        authHost: String,
        userId: String?
    ): MRGSCredentials = withContext(Dispatchers.IO) {
        val url = host.makeEndpoint(projectId, "/myGamesAuth/checkConfirm/")
        val payload = JSONObject().apply {
            put("sessionToken", sessionToken)
            put("host", authHost)
            // putOpt leaves out the key when userId is null, so the body then holds only
            // sessionToken and host.
            putOpt("userId", userId)
        }
        val checkRequest = HttpRequest.RequestBuilder()
            .url(url)
            .post(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, payload.toString()))
            .retry { enable() }
            .build()

        val response = checkRequest.execute()
        if (!response.isSuccessful) {
            val code = response.code()
            val message = errorMessage(response)
            // Status 410 gets its own exception for a session token that was already used; every
            // other failure carries the code and server message.
            if (code == 410) {
                throw SessionTokenAlreadyUsedException(message)
            } else {
                throw MRGSHttpException(code, message)
            }
        }

        // The payload is nested under "response", and a missing key there throws instead of
        // producing empty credentials.
        val data = JSONObject(response.body()!!).getJSONObject("response")
        val userInfo = data.getJSONObject("userData")!!
        val user = ParseUtils.parseUser(userInfo)
        val authToken = AuthToken.builder("mygames")
            .withAccessToken(data.getString("accessToken"))
            .withTokenSecret(data.getString("refreshToken"))
            .withExpirationDate(Clock.now() + data.optLong("expires_in", 0))
            .build()

        val credentials = Credentials("mygames")
        credentials.user = user
        credentials.accessToken = authToken

        credentials
    }

    override suspend fun isSubscribed(
        lang: String,
        sezamId: String?,
        inGameUserId: String?,
        authHost: String?
    ): Boolean = withContext(Dispatchers.IO) {
        val url = host.makeEndpoint(projectId, "/subscriptions/get/")
        val b: Uri.Builder = Uri.parse(url).buildUpon()
        // lang is always sent, while null or empty optional values are skipped, so lang "en" with
        // sezamId "42" alone yields ?lang=en&userId=42.
        b.appendQueryParameter("lang", lang)
        if (!authHost.isNullOrEmpty()) {
            b.appendQueryParameter("host", authHost)
        }
        if (!sezamId.isNullOrEmpty()) {
            b.appendQueryParameter("userId", sezamId)
        }
        if (!inGameUserId.isNullOrEmpty()) {
            b.appendQueryParameter("ingameUserId", inGameUserId)
        }
        val request = HttpRequest.RequestBuilder()
            .url(b.build().toString())
            .get()
            .build()

        val response = request.execute()
        if (!response.isSuccessful) {
            val code = response.code()
            val message = errorMessage(response)
            throw MRGSHttpException(code, message)
        }

        val data = JSONObject(response.body()!!).getJSONObject("response")
        // A missing or non-boolean exist_profile throws rather than returning false.
        return@withContext data.getBoolean("exist_profile")
    }
}
