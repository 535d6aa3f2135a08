package ru.evtatia.sdk.auth.socialAccounts.sberId

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.socialAccounts.SocialSignInScreen
import ru.evtatia.sdk.auth.socialAccounts.SocialSignInViewModelFactory
import ru.evtatia.sdk.auth.socialAccounts.sberId.presentation.SberIdScreenContent
import ru.evtatia.sdk.auth.socialAccounts.sberId.stub.SberIdStandIn
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * Signs the user in with Sber ID for the sign-in SDK, started for a result; the result carries the
 * Sber ID authorization code under "sberIdCode".
 */
class SberIdActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this, SocialSignInViewModelFactory { SberIdCode(service.authorize()) })
            .get("SberId", SelectAccountViewModel::class.java)
        setContent {
            SberIdScreen(viewModel, { code -> setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CODE, code)); finish() }) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    companion object {
        const val EXTRA_CODE = "sberIdCode"

        /** The Sber ID service; here its stand-in (stubs/). */
        var service: SberIdService = SberIdStandIn()
    }
}

/** Sber ID's authorization: the user signs in there and the app gets a one-time code. */
fun interface SberIdService {
    suspend fun authorize(): String
}

/** Effect: Sber ID issued this code. */
data class SberIdCode(val code: String)

/** Sber ID sign-in: the top bar with back, then the button that asks Sber ID for the code. */
@Composable
fun SberIdScreen(viewModel: SelectAccountViewModel, onSignedIn: (String) -> Unit, onBack: () -> Unit) =
    SocialSignInScreen(viewModel, SberIdScreenContent(onBack), stringResource(R.string.auth_sber_id_title), stringResource(R.string.auth_sber_id_sign_in)) {
        onSignedIn((it as SberIdCode).code)
    }
