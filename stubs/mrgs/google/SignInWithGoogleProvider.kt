// Stand-in for the Google account sign-in service behind Credential Manager (Google Play services'
// credential provider), which this machine doesn't have.
package mrgs.google

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.MessageDigest
import java.util.concurrent.Executor
import org.json.JSONObject

/**
 * The device account is whatever [deviceAccount] holds (none by default, as on a device with no Google
 * account). GetGoogleIdOption with filterByAuthorizedAccounts answers only
 * for a client the account already authorized; GetSignInWithGoogleOption stands for the user choosing the account,
 * which authorizes the client. The ID token is an unsigned JWT made from the request: aud = server client id,
 * sub = the account's id, exp one hour on.
 */
class SignInWithGoogleProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    /** The Google account signed in on the device. */
    data class Account(val email: String, val givenName: String, val familyName: String)

    /** Declares the provider in the manifest, as the play-services one does; never started. */
    class MetadataHolder : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }

    companion object {
        @Volatile
        @JvmStatic
        var deviceAccount: Account? = null

        private val authorizedClients: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

        @JvmStatic
        fun signOutEverywhere() = authorizedClients.clear()
    }

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
                                 executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
        val account = deviceAccount
        val option = request.credentialOptions.firstOrNull()
        val clientId: String = when (option) {
            is GetGoogleIdOption -> option.serverClientId
            is GetSignInWithGoogleOption -> option.serverClientId
            else -> return executor.execute { callback.onError(GetCredentialUnsupportedException("only Google ID options")) }
        }
        val authorized = option !is GetGoogleIdOption || !option.filterByAuthorizedAccounts || clientId in authorizedClients
        if (account == null || !authorized) {
            executor.execute { callback.onError(NoCredentialException("no Google account for $clientId")) }
            return
        }
        authorizedClients.add(clientId)
        val credential = GoogleIdTokenCredential.Builder()
            .setId(account.email)
            .setIdToken(idToken(account, clientId))
            .setGivenName(account.givenName)
            .setFamilyName(account.familyName)
            .setDisplayName("${account.givenName} ${account.familyName}")
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
                                    executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Google accounts are not created here")) }
    }

    override fun onClearCredential(request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
                                   executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>) {
        authorizedClients.clear()
        executor.execute { callback.onResult(null) }
    }

    private fun idToken(account: Account, clientId: String): String {
        val now = System.currentTimeMillis() / 1000L
        val sub = MessageDigest.getInstance("SHA-256").digest(account.email.toByteArray()).joinToString("") { "%02x".format(it) }.take(21)
        val header = JSONObject().put("alg", "none").put("typ", "JWT")
        val payload = JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId).put("sub", sub)
            .put("email", account.email).put("given_name", account.givenName).put("family_name", account.familyName)
            .put("iat", now).put("exp", now + 3600)
        return "${b64(header)}.${b64(payload)}."
    }

    private fun b64(json: JSONObject): String =
        Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
