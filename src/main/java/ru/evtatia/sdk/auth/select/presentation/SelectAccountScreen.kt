/*
 * Lists the accounts a process offers, each as a button that sends ChooseAccount with its uid. For
 * process types other than login and password recovery, a further button asks for a new account
 * with a null uid. The NextStep effect from the view model leads the flow listener to the next
 * route.
 */
package ru.evtatia.sdk.auth.select.presentation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.select.impl.ChooseAccount
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.onNextStep
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** Back in the top bar, then the accounts the process offers, one button each; outside login and recovery the user may take a new one. */
@Composable
internal fun SelectAccountScreen(
    viewModel: SelectAccountViewModel,
    content: AuthRoute.SelectAccount,
    config: Config,
    authUtils: AuthUtils,
    navigator: AuthFlowListener,
) {
    // The states are cast to StepState below, which the select factory always sets.
    val state by viewModel.states.collectAsState()
    // Every effect is taken as NextStep, the only effect the select factory sends. The route is
    // passed as the step the flow is leaving.
    viewModel.effects.observe { navigator.onNextStep(it as NextStep, content) }
    @Suppress("UNCHECKED_CAST")
    (SelectAccountContent(navigator::onCancel) as (Composer, Int) -> Unit)(currentComposer, 0)
    // The process type and id always come from the route, so each choice stays in the route's
    // process.
    val onSelect = { uid: String -> viewModel.handleAction(ChooseAccount(content.processType, content.processId, uid)) }
    // No bottom label and an empty submit: the only way forward is an account button.
    AuthStepScreen(stringResource(R.string.auth_select_account_title), state as StepState, authUtils, null, {}) {
        content.accounts.forEach { account ->
            val click = AccountClickAction(onSelect, account)
            // Each button shows the account's login and hands that account to the click action.
            TextButton(onClick = { click.invoke() }) { Text(account.login) }
        }
        // Mirrors the interactor: login and password recovery reject a null uid, so they get no
        // new-account button.
        if (content.processType != ProcessType.LOGIN && content.processType != ProcessType.PASSWORD_RECOVERY) {
            // A null uid is logged as a new account and goes to enrollment's chooseAccount.
            TextButton(onClick = { viewModel.handleAction(ChooseAccount(content.processType, content.processId, null)) }) {
                Text(stringResource(R.string.auth_select_account_new))
            }
        }
    }
}
