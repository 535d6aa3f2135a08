package ru.evtatia.sdk.two_fa.emailConfirm

import ru.evtatia.sdk.two_fa.api.ProcessType

/** The email-confirmation step of 2FA: what the screen sends and what it is asked to do. */
object EmailConfirm {

    sealed interface Action {
        data class CodeChanged(val code: String) : Action
        data object ConfirmCode : Action
        data object RestartSession : Action
        data object ShowHelp : Action
        data class SendAnalyticsForScreen(val processType: ProcessType) : Action
    }

    sealed interface Effect {
        data object FinishWithSuccess : Effect
        data class ShowFailure(val failure: Throwable) : Effect
        data object NavigateToHelp : Effect
    }
}
