package ru.evtatia.sdk.auth.socialAccounts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity
import ru.evtatia.sdk.auth.socialAccounts.sberId.SberIdActivity
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdActivity
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.Submitted
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The sign-in activity of each social provider; the sign-in flow and the profile start it for a result. */
fun socialSignInIntent(context: Context, provider: OauthServiceProvider) = Intent(context, when (provider) {
    OauthServiceProvider.VK -> VkIdActivity::class.java
    OauthServiceProvider.ESIA -> EsiaActivity::class.java
    OauthServiceProvider.SBER -> SberIdActivity::class.java
})

/** The provider that signed the user in and the code (VK ID: the silent token) its result carries for the server. */
fun socialSignInCode(result: ActivityResult): Pair<OauthServiceProvider, String>? = result.data?.takeIf { result.resultCode == Activity.RESULT_OK }?.let { data ->
    listOf(OauthServiceProvider.VK to VkIdActivity.EXTRA_SILENT_TOKEN, OauthServiceProvider.ESIA to EsiaActivity.EXTRA_CODE, OauthServiceProvider.SBER to SberIdActivity.EXTRA_CODE)
        .firstNotNullOfOrNull { (provider, extra) -> data.getStringExtra(extra)?.let { provider to it } }
}

/** A social service's sign-in: each action asks the service, whose answer becomes the effect. */
open class SocialSignInViewModelFactory(private val authorize: suspend () -> Any) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { _, _ ->
        setState(StepState(loading = true))
        try {
            sendEffect(authorize())
            setState(StepState())
        } catch (e: Exception) {
            setState(StepState(failure = TechnicalFailure(e.message)))
        }
    } as T
}

/** A social sign-in screen: the service's top bar (a compiled composable lambda), then its sign-in button. */
@Composable
fun SocialSignInScreen(viewModel: SelectAccountViewModel, topBar: Any, title: String, action: String, onResult: (Any) -> Unit) {
    viewModel.effects.observe { onResult(it) }
    val state = viewModel.states.collectAsState().value as StepState
    Column {
        @Suppress("UNCHECKED_CAST")
        (topBar as (Composer, Int) -> Unit)(currentComposer, 0)
        AuthStepScreen(title, state, ResourceMapper(LocalContext.current), action, { viewModel.handleAction(Submitted) })
    }
}
