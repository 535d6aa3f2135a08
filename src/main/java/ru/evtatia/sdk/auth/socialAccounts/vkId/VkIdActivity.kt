package ru.evtatia.sdk.auth.socialAccounts.vkId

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
import ru.evtatia.sdk.auth.socialAccounts.vkId.presentation.VkIdScreenContent
import ru.evtatia.sdk.auth.socialAccounts.vkId.stub.VkIdStandIn
import ru.evtatia.sdk.march.SelectAccountViewModel

/**
 * Signs the user in with VK ID, started for a result (the passport profile links VK with it); the
 * result carries VK ID's silent token and the user's uuid under the extras the profile reads.
 */
class VkIdActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this, SocialSignInViewModelFactory { service.authorize() })
            .get("VkId", SelectAccountViewModel::class.java)
        setContent {
            VkIdScreen(viewModel, { session ->
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SILENT_TOKEN, session.silentToken).putExtra(EXTRA_UUID, session.uuid))
                finish()
            }) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    companion object {
        const val EXTRA_SILENT_TOKEN = "ru.evtatia.sdk.auth.VkIdSilentToken"
        const val EXTRA_UUID = "ru.evtatia.sdk.auth.VkIdUuid"

        /** The VK ID service; here its stand-in (stubs/). */
        var service: VkIdService = VkIdStandIn()
    }
}

/** What VK ID hands back once the user signed in there. */
data class VkIdSession(val silentToken: String, val uuid: String)

/** VK ID's authorization: the user signs in there and the app gets a silent token for that user. */
fun interface VkIdService {
    suspend fun authorize(): VkIdSession
}

/** VK ID sign-in: the top bar with back, then the button that asks VK ID for the session. */
@Composable
fun VkIdScreen(viewModel: SelectAccountViewModel, onSignedIn: (VkIdSession) -> Unit, onBack: () -> Unit) =
    SocialSignInScreen(viewModel, VkIdScreenContent(onBack), stringResource(R.string.auth_vk_id_title), stringResource(R.string.auth_vk_id_sign_in)) {
        onSignedIn(it as VkIdSession)
    }
