/*
 * Shows that the password is done, with one button that closes the whole flow through
 * router.onClose. On entering the screen it sends PasswordSet, and the finish view model reports
 * that to analytics and the host once. The same heading text is used whatever the process type.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.password.finish.impl.PasswordSet
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.march.SelectAccountViewModel

/** The password has been set: the user signs in again from the start. */
@Composable
internal fun PasswordFinishScreen(
    viewModel: SelectAccountViewModel,
    arguments: AuthRoute.PasswordFinish,
    config: Config,
    router: AuthFlowListener,
) {
    // LaunchedEffect(Unit) runs once each time the screen enters composition; a repeat on the same
    // view model is ignored because its state is already true.
    LaunchedEffect(Unit) { viewModel.handleAction(PasswordSet(arguments.processType)) }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(stringResource(R.string.auth_password_recovered), style = MaterialTheme.typography.headlineSmall)
        // The button closes the flow; it does not navigate back to login itself.
        Button(onClick = router::onClose) { Text(stringResource(R.string.auth_login_title)) }
    }
}
