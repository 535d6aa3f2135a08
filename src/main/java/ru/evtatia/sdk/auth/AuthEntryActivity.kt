package ru.evtatia.sdk.auth

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.auth.api.di.auth.AuthComponent
import ru.evtatia.sdk.auth.router.auth.AuthNavHost
import ru.evtatia.sdk.auth.stub.SignInComponent
import ru.evtatia.sdk.auth.utils.ResourceMapper

/**
 * The activity the host app starts for a result to sign the user in. It is given the [Config] as
 * the "config" extra and keeps what the flow learns on the way in [authState], which goes back with
 * the result.
 */
class AuthEntryActivity : ComponentActivity() {

    val config: Lazy<Config> = lazy {
        requireNotNull(IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)) { "$EXTRA_CONFIG extra missing" }
    }

    private lateinit var component: AuthComponent

    val authState by lazy { AuthState(component.resultData) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component = componentFactory(this)
        setContent {
            AuthNavHost(component, config.value, component.resultData, RemoteConfig(), component.processMapperProvider.get(), ResourceMapper(this))
        }
    }

    /** What the sign-in screens record for the result: marketing consents, social link, session. */
    class AuthState(
        private val resultData: ResultData,
        var tmxSessionId: String? = null,
        var marketingNewsLetterByEmailAccepted: Boolean = false,
        var marketingNewsLetterByPhoneAccepted: Boolean = false,
        var identificationAccessible: Boolean = false,
    ) {
        /** How the social sign-in's account link ended: the flow's result data holds it. */
        var oauthLinkStatus: OauthResult.OauthLinkStatus? by resultData::oauthLinkStatus
    }

    companion object {
        const val EXTRA_CONFIG = "config"

        /** Builds the host app's sign-in component; here the sign-in server stand-in (stubs/). */
        @JvmStatic
        var componentFactory: (AuthEntryActivity) -> AuthComponent = { SignInComponent(it, it.config) }
    }
}
