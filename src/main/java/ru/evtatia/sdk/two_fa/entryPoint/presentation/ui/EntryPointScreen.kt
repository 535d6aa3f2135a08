package ru.evtatia.sdk.two_fa.entryPoint.presentation.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.two_fa.Config
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractor
import ru.evtatia.sdk.two_fa.utils.ErrorMessageMapper

/** Asks the server which sessions the process needs, then hands them on; a failure is shown with close. */
@Composable
internal fun EntryPointScreen(
    config: Config,
    interactor: EntryPointInteractor,
    resourceMapper: ErrorMessageMapper,
    onSessions: (List<SessionType>) -> Unit,
    onClose: () -> Unit,
) {
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(config) {
        try {
            onSessions(interactor.sessions(config.processId))
        } catch (e: Exception) {
            error = resourceMapper.map(e, null)
        }
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(error ?: stringResource(R.string.auth_wait))
        TextButton(onClick = onClose) { Text(stringResource(R.string.auth_close)) }
    }
}
