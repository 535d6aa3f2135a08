/*
 * Wires the accept-terms step. The factory builds a SelectAccountViewModel whose handler logs the
 * optional analytics event, marks the step as loading, and asks the interactor to accept the terms
 * through the enrollment repository. It then sends the server's next process as a NextStep effect.
 * A thrown exception becomes a TechnicalFailure state instead.
 */
package ru.evtatia.sdk.auth.acceptTerms.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.march.SelectAccountViewModel

/** Tells the enrollment process that the user accepted the terms. */
class AcceptTermsInteractorImpl(private val enrollmentRepository: EnrollmentRepository) {
    /**
     * Returns whatever step the server answers next; repository exceptions reach the caller.
     */
    suspend fun accept(processId: String): EnrollmentProcess = enrollmentRepository.acceptTerms(processId)
}

class AcceptTermsAnalyticsImpl(private val logger: AnalyticsLogger) {
    /**
     * The event carries no parameters.
     */
    fun accepted() = logger.log("acceptTerms.accept", emptyMap())
}

/** Action: the user accepted the terms of the given process. */
data class AcceptTerms(val processId: String)

/**
 * analytics may be null, and then no event is logged.
 */
class AcceptTermsViewModelFactory(private val interactor: AcceptTermsInteractorImpl, private val analytics: AcceptTermsAnalyticsImpl?) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: create returns this view model whatever modelClass asks for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { state, action ->
        action as AcceptTerms
        analytics?.accepted()
        // Loading is set before the suspending call, so the screen shows progress while it waits.
        setState(StepState(loading = true))
        try {
            // The effect goes out before the state resets to idle, so navigation gets the next
            // process first.
            sendEffect(NextStep(interactor.accept(action.processId)))
            setState(StepState())
        } catch (e: Exception) {
            // Any Exception becomes a TechnicalFailure; its message may be null.
            setState(StepState(failure = TechnicalFailure(e.message)))
        }
    } as T
}
