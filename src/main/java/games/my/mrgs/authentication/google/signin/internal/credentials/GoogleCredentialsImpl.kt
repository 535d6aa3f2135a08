/*
 * Implements Google sign-in through the AndroidX Credential Manager and turns a Google ID token
 * credential into the SDK's token, user and credentials objects. A login first asks only for
 * accounts that are already authorized, with auto-selection on. If that request throws
 * NoCredentialException, it retries once with the Sign in with Google option. The response goes to
 * handleSignIn, which checks the credential type, reads the JWT expiry, reports the user to the
 * SDK's event sender and then calls the callback on the main thread. No login state is kept, so
 * isLoggedIn, getCurrentUser and getAccessToken report not logged in even after a successful
 * login.
 */
package games.my.mrgs.authentication.google.signin.internal.credentials

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Base64

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

import games.my.mrgs.AuthEventSender
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAchievements
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAuthenticationError
import games.my.mrgs.authentication.MRGSAvatarCallback
import games.my.mrgs.authentication.MRGSLeaderBoards
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.google.signin.MRGSGoogleSignIn
import games.my.mrgs.authentication.google.signin.MRGSGoogleSignInParams
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.AuthUser
import games.my.mrgs.authentication.internal.AuthUtils
import games.my.mrgs.authentication.internal.Credentials
import games.my.mrgs.utils.MRGSThreadUtil
import games.my.mrgs.utils.optional.BiConsumer

import java.nio.charset.StandardCharsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * The context is used only to create the credential manager, and params supply the server client
 * id for both credential options.
 */
class GoogleCredentialsImpl(context: Context, private val params: MRGSGoogleSignInParams) :
    MRGSGoogleSignIn() {

    private var credentialManager: CredentialManager = CredentialManager.create(context)

    override fun getSocialId(): String {
        return SOCIAL_NAME
    }

    /**
     * Returns false whatever has happened, since the class stores no session; the callback
     * overload of isLoggedIn passes this value on.
     */
    override fun isLoggedIn(): Boolean {
        MRGSLog.function()
        return false
    }

    /**
     * Reads the exp claim from the JWT payload, which the JWT standard gives in seconds since the
     * epoch. A token without three parts, a decoding or JSON error, or a missing exp is logged and
     * yields 0.
     */
    private fun getExpirationTime(idToken: String): Long {
        // JWT token is base64 encoded in parts
        return try {
            val parts = splitToken(idToken)
            // The payload part is base64url without padding, so it needs both the URL_SAFE
            // alphabet and NO_PADDING.
            val payloadData = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING)
            val jsonData = String(payloadData, StandardCharsets.UTF_8)
            val json = JSONObject(jsonData)

            return json.getLong("exp")
        } catch (error: Exception) {
            MRGSLog.d("GoogleCredentials get expiration time error: $error")
            0
        }
    }

    override fun getCurrentUser(callback: MRGSAuthentication.UserCallback) {
        MRGSLog.function()
        callback.onError(AuthErrors.apiError("GoogleCredentials current user is always null!"))
    }

    override fun getUserAvatar(info: MRGSUser, callback: MRGSAvatarCallback) {
        MRGSLog.function()
        // Delegates with a width and height of 0; both overloads end in the same error because no
        // user is kept.
        getUserAvatar(info, 0, 0, callback)
    }

    override fun getUserAvatar(
        info: MRGSUser,
        width: Int,
        height: Int,
        callback: MRGSAvatarCallback
    ) {
        MRGSLog.function()
        callback.onError(AuthErrors.apiError("GoogleCredentials current user is always null! Can't get user avatar."))
    }

    /**
     * The credential id becomes the user id, and a missing profile picture gives a null avatar
     * URL.
     */
    private fun getUserFromGoogleCredential(googleIdTokenCredential: GoogleIdTokenCredential): MRGSUser {
        val avatarUrl: String? = googleIdTokenCredential.profilePictureUri?.toString()

        return AuthUser.builder(googleIdTokenCredential.id, getSocialId())
            .withFirstName(googleIdTokenCredential.givenName)
            .withLastName(googleIdTokenCredential.familyName)
            .withAvatarUrl(avatarUrl)
            .build()
    }

    override fun getAchievements(): MRGSAchievements? {
        MRGSLog.function()
        MRGSLog.d("GoogleCredentials#getAchievements not supported.")
        return null
    }

    /**
     * The call returns at once and clearing runs on Dispatchers.Default; a failure is only logged,
     * since no callback is offered.
     */
    override fun logout() {
        MRGSLog.function()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                credentialManager.clearCredentialState(ClearCredentialStateRequest())
                MRGSLog.d("GoogleCredentials logout success.")
            } catch (error: Exception) {
                MRGSLog.d("GoogleCredentials can't logged out: $error")
            }
        }
    }

    override fun setOnExternalLogoutListener(listener: MRGSAuthentication.OnExternalLogoutListener?) {
        MRGSLog.function()
        MRGSLog.d("GoogleCredentials#setOnExternalLogoutListener not supported.")
    }

    override fun getLeaderBoards(): MRGSLeaderBoards? {
        MRGSLog.function()
        MRGSLog.d("GoogleCredentials#getLeaderBoards not supported.")
        return null;
    }

    override fun isLoggedIn(callback: BiConsumer<Boolean, MRGSError>) {
        MRGSLog.function()
        callback.accept(isLoggedIn(), null)
    }

    override fun login(callback: MRGSLoginCallback) {
        MRGSLog.function()

        // Falls back to the activity held by MRGService; without one, the error is posted to the
        // UI thread, where the login path also delivers its results.
        val activity = MRGService.getInstance().currentActivity
        if (activity == null) {
            MRGSLog.d("GoogleCredentials can't logged in, activity is null!")
            MRGSThreadUtil.runOnUiThread {
                callback.onError(AuthErrors.apiError("GoogleCredentials can't logged in, activity is null!"))
            }
        } else {
            login(activity, callback)
        }
    }

    override fun login(activity: Activity, callback: MRGSLoginCallback) {
        MRGSLog.function()
        // On this first attempt, only accounts that have already authorized this client id are
        // offered, and a single match may be picked without a prompt.
        val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(params.clientId).setAutoSelectEnabled(true).build()
        loginInternal(activity, googleIdOption, callback);
    }

    /**
     * The scopes are ignored, because neither credential option here sets any.
     */
    override fun login(scopes: MutableList<String>?, callback: MRGSLoginCallback) {
        MRGSLog.function()
        login(callback)
    }

    override fun login(
        activity: Activity,
        scopes: MutableList<String>?,
        callback: MRGSLoginCallback
    ) {
        MRGSLog.function()
        login(activity, callback)
    }

    /**
     * Each call starts its own coroutine on Dispatchers.Default. Callbacks are switched to
     * Dispatchers.Main, while logging and event sending stay on the background dispatcher.
     */
    private fun loginInternal(
        activity: Activity,
        credentialOption: CredentialOption,
        callback: MRGSLoginCallback
    ) {
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(credentialOption)
            .build()

        CoroutineScope(Dispatchers.Default).launch {
            try {
                val response = credentialManager.getCredential(activity, request)
                handleSignIn(response, callback)
            } catch (e: NoCredentialException) {
                // This stops the recursion: if the Sign in with Google option also finds no
                // credential, the error is reported instead of retrying again, so a login makes at
                // most two requests.
                if (credentialOption is GetSignInWithGoogleOption) return@launch withContext(Dispatchers.Main) { callback.onError(AuthErrors.apiError(e.message)) }
                MRGSLog.d("GoogleCredentials try login with google options")
                // Fallback to Sign in with google
                val googleOptions = GetSignInWithGoogleOption.Builder(params.clientId).build()
                // Retries with the Sign in with Google option, which is not limited to previously
                // authorized accounts. This launches a new coroutine, and the current one then
                // ends.
                loginInternal(activity, googleOptions, callback)
            } catch (e: GetCredentialException) {
                MRGSLog.d("GoogleCredentials login credential exception: $e")
                withContext(Dispatchers.Main) {
                    callback.onError(AuthErrors.apiError(e.message))
                }
            }
        }
    }

    private suspend fun handleSignIn(
        result: GetCredentialResponse,
        callback: MRGSLoginCallback
    ) {
        val credential = result.credential
        if (credential !is CustomCredential) {
            MRGSLog.d("GoogleCredentials unexpected type of credential")
            withContext(Dispatchers.Main) {
                callback.onError(AuthErrors.apiError("Unexpected type of credential class: $credential"))
            }
            return
        }
        // Only the Google ID token type is accepted; any other custom credential is reported as an
        // error.
        if (credential.type != "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
            MRGSLog.d("GoogleCredentials Unexpected credential type: ${credential.type}")
            withContext(Dispatchers.Main) {
                callback.onError(AuthErrors.apiError("Unexpected credential type: ${credential.type}"))
            }
            return
        }

        try {
            // Parses the credential's data bundle; a malformed bundle throws
            // GoogleIdTokenParsingException, which is caught below.
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

            // An unreadable token does not stop login; its expiration date is simply 0.
            val authToken = AuthToken.builder(getSocialId())
                .withAccessToken(googleIdTokenCredential.idToken)
                .withExpirationDate(getExpirationTime(googleIdTokenCredential.idToken))
                .build()
            val authUser = getUserFromGoogleCredential(googleIdTokenCredential)
            // The user info and then the login event are sent before the callback runs.
            sendUserInfoToMRGS(authToken, authUser)

            // userId is taken from the built user, so it equals the credential's id.
            val loginCredentials = Credentials(getSocialId()).apply {
                accessToken = authToken
                user = authUser
                userId = authUser.userId
            }

            AuthEventSender.onLogin(getSocialId())

            withContext(Dispatchers.Main) {
                callback.onSuccess(loginCredentials)
            }

        } catch (error: GoogleIdTokenParsingException) {
            MRGSLog.d("GoogleCredentials received an invalid google id token response $error")
            withContext(Dispatchers.Main) {
                callback.onError(AuthErrors.apiError("GoogleCredentials received an invalid google id token response $error"))
            }
        }
    }


    /**
     * Always reports NOT_LOGGED_IN, because the token from login goes only to the login callback
     * and is never stored.
     */
    override fun getAccessToken(callback: BiConsumer<MRGSAccessToken?, MRGSError?>) {
        MRGSLog.function()
        val error = MRGSAuthenticationError.NOT_LOGGED_IN
        callback.accept(null, MRGSError(error.code, error.description))
    }

    private fun sendUserInfoToMRGS(accessToken: MRGSAccessToken, user: MRGSUser) {
        // Merges the user bundle and the token bundle, so any key the token bundle shares with the
        // user bundle takes the token's value.
        val bundle: Bundle = AuthUtils.toBundle(SOCIAL_NAME, user)
        bundle.putAll(AuthUtils.toBundle(accessToken))
        AuthEventSender.sendUserInfo(bundle)
    }

    // Checks the format and returns parts of the token as an array.
    // The structure will be:
    // index 0 --> token header
    // index 1 --> token payload
    // Parts is an array of strings resulting the split operation
    @Throws(Exception::class)
    private fun splitToken(token: String): Array<String> {
        // Splitting "h.p." gives h, p and an empty last element, which dropLastWhile removes; the
        // next check restores it as an empty third part. "h.p.s" gives 3 parts directly, while
        // "h.p" gives 2 and is rejected.
        var parts = token.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (parts.size == 2 && token.endsWith(".")) {
            parts = arrayOf(parts[0], parts[1], "")
        }

        if (parts.size != 3) {
            throw Exception(
                String.format(
                    "GoogleCredentials The token was expected to have 3 parts, but got %s.",
                    parts.size
                )
            )
        }

        return parts;
    }

    private companion object {
        /**
         * Used both as the social id returned by getSocialId and as the name in the user bundle.
         */
        const val SOCIAL_NAME = "google_credentials"
    }
}
