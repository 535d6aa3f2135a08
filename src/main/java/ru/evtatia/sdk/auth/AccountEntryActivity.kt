package ru.evtatia.sdk.auth

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.account.AccountComponent
import ru.evtatia.sdk.auth.router.account.AccountNavHost
import ru.evtatia.sdk.auth.router.account.ProcessRouteMapper
import ru.evtatia.sdk.auth.stub.SignInComponent
import ru.evtatia.sdk.auth.utils.ResourceMapper

/**
 * The activity the host app starts for a result to show the signed-in user's passport profile and
 * change its email, phone or password. It is given the [Config] (with the access token) as the
 * "config" extra and the account as "userAccount"; the updated account comes back under "userAccount".
 */
class AccountEntryActivity : ComponentActivity() {

    val config: Lazy<Config> = lazy {
        requireNotNull(IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)) { "$EXTRA_CONFIG extra missing" }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = componentFactory(this)
        val account = IntentCompat.getParcelableExtra(intent, EXTRA_USER_ACCOUNT, UserAccount::class.java)
        setContent {
            AccountNavHost(component, config.value, account, component.resultData, RemoteConfig(), ProcessRouteMapper(), ResourceMapper(this))
        }
    }

    companion object {
        const val EXTRA_CONFIG = "config"
        const val EXTRA_USER_ACCOUNT = "userAccount"

        /** Builds the host app's account component; here the sign-in server stand-in (stubs/). */
        @JvmStatic
        var componentFactory: (AccountEntryActivity) -> AccountComponent = { SignInComponent(it, it.config) }
    }
}
