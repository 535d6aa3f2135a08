package ru.evtatia.sdk.auth.qrAuth

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.qrAuth.di.QrAuthComponent
import ru.evtatia.sdk.auth.qrAuth.navigation.QrAuthNavHost
import ru.evtatia.sdk.auth.stub.SignInServer
import ru.evtatia.sdk.auth.utils.ResourceMapper

/**
 * The activity the host app starts for a result once the signed-in user scanned a sign-in QR code:
 * the [Config] (with the access token) as "config" and the code's process as "processId". It ends
 * with RESULT_OK once the sign-in is confirmed, else RESULT_CANCELED.
 */
class QrAuthActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = requireNotNull(IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)) { "$EXTRA_CONFIG extra missing" }
        val processId = requireNotNull(intent.getStringExtra(EXTRA_PROCESS_ID)) { "$EXTRA_PROCESS_ID extra missing" }
        val component = componentFactory(config)
        setContent { QrAuthNavHost(component, config, processId, ResourceMapper(this)) }
    }

    companion object {
        const val EXTRA_CONFIG = "config"
        const val EXTRA_PROCESS_ID = "processId"

        /** Builds the host app's QR sign-in component; here on the sign-in server stand-in (stubs/). */
        @JvmStatic
        var componentFactory: (Config) -> QrAuthComponent = { QrAuthComponent(SignInServer.shared, it.accessToken) }
    }
}
