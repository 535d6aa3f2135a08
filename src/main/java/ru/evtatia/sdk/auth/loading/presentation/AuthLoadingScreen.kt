/*
 * Starts the sign-in flow. For a social provider it first launches the provider's sign-in and
 * passes the returned code on; otherwise it asks the view model for the first step at once. The
 * resulting NextStep effect is routed onward with this route's arguments. The same start lambda
 * serves both the first launch and the retry button.
 */
package ru.evtatia.sdk.auth.loading.presentation

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.loading.impl.Start
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.socialAccounts.socialSignInCode
import ru.evtatia.sdk.auth.socialAccounts.socialSignInIntent
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.onNextStep
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The flow's first screen: a progress while the first step is asked for, then a retry on failure. */
@Composable
internal fun AuthLoadingScreen(
    viewModel: SelectAccountViewModel,
    arguments: AuthRoute.AuthLoading,
    config: Config,
    resultData: ResultData,
    sharedUtils: AuthUtils2,
    router: AuthFlowListener,
) {
    val state by viewModel.states.collectAsState()
    val context = LocalContext.current
    // A social sign-in first signs in with the provider, whose code the server then checks; a cancel there cancels.
    val provider = config.processType.provider.takeUnless { arguments.isForcedRegistration }
    // isForcedRegistration is sent as false here, since provider is non-null only when
    // registration is not forced.
    val providerSignIn = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        socialSignInCode(result)?.let { viewModel.handleAction(Start(false, it.second)) } ?: router.onCancel()
    }
    // Retry reuses this lambda, so after a failure a social sign-in opens the provider again
    // instead of reusing the old code.
    val start = {
        if (provider != null) providerSignIn.launch(socialSignInIntent(context, provider)) else viewModel.handleAction(Start(arguments.isForcedRegistration))
    }
    // Keyed on Unit, so start runs once per entry into composition.
    LaunchedEffect(Unit) { start() }
    // Effects must be NextStep, or the cast throws.
    viewModel.effects.observe { router.onNextStep(it as NextStep, arguments) }
    AuthStepScreen(stringResource(R.string.auth_loading_title), state as StepState, sharedUtils, stringResource(R.string.auth_retry), start)
}
