package ru.evtatia.sdk.two_fa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost
import ru.evtatia.sdk.guiCompose.views.notice.NoticeService
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger
import ru.evtatia.sdk.two_fa.domain.SessionInteractor
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.emailConfirm.EmailConfirm
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.ChangeCodeAction
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.ConfirmCodeAction
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.EffectHandler
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.EmailConfirmUiState
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.NoticeShower
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.RestartSessionAction
import ru.evtatia.sdk.two_fa.utils.ErrorMessageMapper
import ru.evtatia.sdk.two_fa.utils.WrongCodeException
import ru.evtatia.sdk.marchcompose.extensions.observe

/** A code session's screen state: the code typed so far and the length of the one sent. */
internal data class CodeState(val code: String = "", val length: Int = 0, val sending: Boolean = true) : EmailConfirmUiState

/** A code session: (re)send the code, check it, and go to help. */
internal class CodeConfirmViewModelFactory(
    private val config: Config,
    private val interactor: SessionInteractor,
    private val logger: AnalyticsLogger?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RuntimeViewModel(CodeState()) { state, action ->
        state as CodeState
        when (action) {
            is EmailConfirm.Action.SendAnalyticsForScreen -> logger?.log("twoFa.${interactor.type.name.lowercase()}", mapOf("process" to action.processType.name))
            EmailConfirm.Action.RestartSession -> try {
                setState(CodeState(length = interactor.send(config.processId), sending = false))
            } catch (e: Exception) {
                setState(state.copy(sending = false))
                throw e
            }
            is EmailConfirm.Action.CodeChanged -> setState(state.copy(code = action.code))
            EmailConfirm.Action.ConfirmCode ->
                sendEffect(if (interactor.confirm(config.processId, state.code)) EmailConfirm.Effect.FinishWithSuccess else EmailConfirm.Effect.ShowFailure(WrongCodeException()))
            EmailConfirm.Action.ShowHelp -> sendEffect(EmailConfirm.Effect.NavigateToHelp)
        }
    } as T
}

/** The screen of a code session; the code is sent when it opens. */
@Composable
internal fun CodeConfirmScreen(
    config: Config,
    interactor: SessionInteractor,
    resourceMapper: ErrorMessageMapper,
    logger: AnalyticsLogger?,
    navController: NavHostController,
    onConfirmClosed: () -> Unit,
    onFinish: () -> Unit,
) {
    val owner = checkNotNull(LocalViewModelStoreOwner.current) { "CompositionLocal LocalViewModelStoreOwner not present" }
    val viewModel = ViewModelProvider(owner.viewModelStore, CodeConfirmViewModelFactory(config, interactor, logger)).get(interactor.type.name, RuntimeViewModel::class.java)
    val notices = remember { NoticeService() }
    val channel = remember { Channel<Notice>() }
    val effectHandler = remember { EffectHandler(onFinish, { navController.navigate(Route.ConfirmationHelp(it)) }, channel, resourceMapper) }
    val noticeShower = remember { NoticeShower(notices) }
    LaunchedEffect(Unit) {
        if ((viewModel.states.value as CodeState).sending) {
            viewModel.handleAction(EmailConfirm.Action.SendAnalyticsForScreen(config.processType))
            viewModel.handleAction(EmailConfirm.Action.RestartSession)
        }
    }
    LaunchedEffect(channel) { for (notice in channel) with(noticeShower) { invoke(notice) } }
    viewModel.effects.observe { effectHandler(it as EmailConfirm.Effect) }
    viewModel.fails.observe { channel.send(Notice.error(resourceMapper.map(it, null))) }
    val state = viewModel.states.collectAsState().value as CodeState
    val title = when (interactor.type) {
        SessionType.EMAIL -> R.string.two_fa_email_title
        SessionType.PHONE_CALL -> R.string.two_fa_call_title
        else -> R.string.two_fa_sms_title
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(stringResource(title), style = MaterialTheme.typography.headlineSmall)
        if (state.sending) {
            Text(stringResource(R.string.auth_wait))
        } else {
            OutlinedTextField(state.code, ChangeCodeAction(viewModel), label = { Text(stringResource(R.string.auth_code_label, state.length)) })
            Button(onClick = ConfirmCodeAction(viewModel)) { Text(stringResource(R.string.two_fa_confirm)) }
            TextButton(onClick = RestartSessionAction(viewModel)) { Text(stringResource(R.string.two_fa_resend)) }
            TextButton(onClick = { viewModel.handleAction(EmailConfirm.Action.ShowHelp) }) { Text(stringResource(R.string.auth_confirmation_help_title)) }
        }
        NoticeHost(notices)
        TextButton(onClick = onConfirmClosed) { Text(stringResource(R.string.auth_close)) }
    }
}

internal class SmsConfirmContent(
    private val config: Config,
    private val interactor: SessionInteractor,
    private val resourceMapper: ErrorMessageMapper,
    private val logger: AnalyticsLogger?,
    private val onConfirmClosed: () -> Unit,
    private val onConfirmSuccess: () -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    fun renderSmsConfirm() = CodeConfirmScreen(config, interactor, resourceMapper, logger, navController, onConfirmClosed, onConfirmSuccess)
}

internal class EmailConfirmContent(
    private val logger: AnalyticsLogger?,
    private val config: Config,
    private val interactor: SessionInteractor,
    private val resourceMapper: ErrorMessageMapper,
    private val navController: NavHostController,
    private val onConfirmClosed: () -> Unit,
    private val onConfirmSuccess: () -> Unit,
) {
    @Composable
    fun renderEmailConfirm() = CodeConfirmScreen(config, interactor, resourceMapper, logger, navController, onConfirmClosed, onConfirmSuccess)
}

/** After the call, the session queued behind it (if any) comes next; else the confirmation is done. */
internal class PhoneCallContent(
    private val config: Config,
    private val interactor: SessionInteractor,
    private val resourceMapper: ErrorMessageMapper,
    private val logger: AnalyticsLogger?,
    private val onConfirmClosed: () -> Unit,
    private val onConfirmSuccess: () -> Unit,
    private val sessionQueue: MutableList<SessionType>,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.renderPhoneCall() {
        val next = remember { navController.currentBackStackEntry?.toRoute<Route.PhoneCall>()?.nextSessionType ?: SessionType.UNKNOWN_ENUM }
        CodeConfirmScreen(config, interactor, resourceMapper, logger, navController, onConfirmClosed) {
            if (next == SessionType.UNKNOWN_ENUM) onConfirmSuccess() else openNextSession(sessionQueue, navController, onConfirmSuccess, listOf(next))
        }
    }
}

/** What to do when no code came, for the session the route names. */
internal class ConfirmationHelpContent(private val config: Config, private val navController: NavHostController) {
    @Composable
    fun renderConfirmationHelp() {
        val route = remember { navController.currentBackStackEntry?.toRoute<Route.ConfirmationHelp>() }
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Text(stringResource(R.string.auth_confirmation_help_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(if (route?.sessionType == SessionType.EMAIL) R.string.auth_email_confirm_help_text else R.string.auth_confirmation_help_message))
            TextButton(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.auth_help_back)) }
        }
    }
}
