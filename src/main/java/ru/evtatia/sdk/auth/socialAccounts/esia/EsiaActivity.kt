package ru.evtatia.sdk.auth.socialAccounts.esia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.socialAccounts.SocialSignInViewModelFactory
import ru.evtatia.sdk.auth.socialAccounts.esia.stub.EsiaStandIn
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * Signs the user in with ESIA (Gosuslugi) for the sign-in SDK, started for a result with the
 * [Config] as the "config" extra; the result carries the ESIA authorization code.
 */
class EsiaActivity : ComponentActivity() {

    @JvmField
    val config: Lazy<Config?> = lazy { IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java) }

    @JvmField
    val viewModel: Lazy<SelectAccountViewModel> = lazy {
        ViewModelProvider(this, EsiaViewModelFactory(service)).get("Esia", SelectAccountViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val root = EsiaRootContent(this) as (Composer, Int) -> Unit
        setContent { root(currentComposer, 0) }
    }

    /** ESIA answered with the code: back to the sign-in with it. */
    fun onSignedIn(code: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CODE, code))
        finish()
    }

    fun onBack() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        const val EXTRA_CONFIG = "config"
        const val EXTRA_CODE = "esiaCode"

        /** The ESIA service; here its stand-in (stubs/). */
        var service: EsiaService = EsiaStandIn()
    }
}

/** ESIA's authorization: the user signs in there and the app gets a one-time code. */
fun interface EsiaService {
    suspend fun authorize(): String
}

/** Effect: ESIA issued this code. */
data class EsiaCode(val code: String)

class EsiaViewModelFactory(service: EsiaService) : SocialSignInViewModelFactory({ EsiaCode(service.authorize()) })

/** The screen's sign-in callback, bound to the activity. */
class EsiaActionReference(private val activity: EsiaActivity) : (String) -> Unit {
    override fun invoke(code: String) = activity.onSignedIn(code)
}

/** The screen's back callback, bound to the activity. */
class EsiaBackReference(private val activity: EsiaActivity) : () -> Unit {
    override fun invoke() = activity.onBack()
}
