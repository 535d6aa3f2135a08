/*
 * Runs the finishing step when the screen enters composition and hands the resulting token and
 * account to finishAuthWithResult. The close button calls finishActivity directly, bypassing the
 * view model.
 */
package ru.evtatia.sdk.auth.finishing.success.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.finishing.success.impl.Finish
import ru.evtatia.sdk.auth.finishing.success.impl.Finished
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The last sign-in screen: reads the account, then ends the flow with the token; on failure it can only close. */
@Composable
internal fun AuthFinishingSuccessScreen(
    viewModel: SelectAccountViewModel,
    args: AuthRoute.AuthFinishingSuccess,
    utils: AuthUtils,
    router: AuthFlowListener,
    finishAuthWithResult: (String, UserAccount) -> Unit,
    finishActivity: () -> Unit,
) {
    val state by viewModel.states.collectAsState()
    // Keyed on Unit, so Finish is sent once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.handleAction(Finish(args)) }
    // Effects are expected to be Finished; any other type fails the cast.
    viewModel.effects.observe { (it as Finished).let { done -> finishAuthWithResult(done.accessToken, done.account) } }
    // The state is cast to StepState, the only type the finishing view model factory sets.
    AuthStepScreen(stringResource(R.string.auth_finishing_title), state as StepState, utils, stringResource(R.string.auth_close), finishActivity)
}
