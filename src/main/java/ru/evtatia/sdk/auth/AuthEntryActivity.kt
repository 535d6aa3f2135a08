package ru.evtatia.sdk.auth

import androidx.activity.ComponentActivity
import androidx.core.content.IntentCompat

/**
 * The activity the host app starts for a result to sign the user in. It is given the [Config] as
 * the "config" extra and keeps what the flow learns on the way in [authState], which goes back with
 * the result.
 */
class AuthEntryActivity : ComponentActivity() {

    val config: Lazy<Config> = lazy {
        requireNotNull(IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)) { "$EXTRA_CONFIG extra missing" }
    }

    val authState = AuthState()

    /** What the sign-in screens record for the result: marketing consents, social link, session. */
    class AuthState(
        var tmxSessionId: String? = null,
        var marketingNewsLetterByEmailAccepted: Boolean = false,
        var marketingNewsLetterByPhoneAccepted: Boolean = false,
        var oauthLinkStatus: OauthResult.OauthLinkStatus? = null,
        var identificationAccessible: Boolean = false,
    )

    companion object {
        const val EXTRA_CONFIG = "config"
    }
}
