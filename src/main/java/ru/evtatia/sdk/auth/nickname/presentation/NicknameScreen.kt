/*
 * Shows the nickname step: a text field bound to the view model's input and a next button that
 * submits it with the access token. The field is prefilled once from the route's nickname. The
 * view model's state drives the screen, and its effect marks the account as updated. That effect
 * also hands the new account and a confirmation text to the parent.
 */
package ru.evtatia.sdk.auth.nickname.presentation

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.nickname.impl.NicknameChanged
import ru.evtatia.sdk.auth.nickname.impl.SubmitNickname
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.InputChanged
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The nickname field, prefilled with the current one; once saved, the profile shows the updated account. */
@Composable
internal fun NicknameScreen(
    accountViewModel: SelectAccountViewModel,
    arguments: AuthRoute.Nickname,
    utils: AuthUtils,
    accessToken: String,
    resultData: ResultData,
    dependencies: AuthFlowListener,
    changeStateInParent: (UserAccount, String) -> Unit,
) {
    val context = LocalContext.current
    val state by accountViewModel.states.collectAsState()
    // Keyed on Unit, so the route's nickname is fed as input only on the first composition, not on
    // every recomposition; a null nickname leaves the input as the view model starts it.
    LaunchedEffect(Unit) { arguments.nickname?.let { accountViewModel.handleAction(InputChanged(it)) } }
    accountViewModel.effects.observe {
        resultData.userAccountWasUpdated = true
        // Every effect is cast to NicknameChanged, so any other effect type from this view model
        // would throw here. The text is resolved through the context because this callback is not
        // composable.
        changeStateInParent((it as NicknameChanged).account, context.getString(R.string.auth_nickname_changed))
    }
    val step = state as StepState
    AuthStepScreen(stringResource(R.string.auth_nickname_title), step, utils, stringResource(R.string.auth_next), { accountViewModel.handleAction(SubmitNickname(accessToken)) }) {
        OutlinedTextField(step.input, { accountViewModel.handleAction(InputChanged(it)) }, label = { Text(stringResource(R.string.auth_nickname_title)) })
    }
}
