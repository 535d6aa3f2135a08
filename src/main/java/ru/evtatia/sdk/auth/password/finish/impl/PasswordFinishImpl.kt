package ru.evtatia.sdk.auth.password.finish.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.analytics.AnalyticsLogger
import ru.evtatia.sdk.auth.api.di.auth.BusinessLogicEventSubscriber
import ru.evtatia.sdk.march.SelectAccountViewModel

class PasswordFinishAnalyticsImpl(private val logger: AnalyticsLogger) {
    fun shown(processType: ProcessType) = logger.log("passwordFinish.show", mapOf("processType" to processType.name))
}

/** Action: the finish screen was shown for a process whose password was set. */
data class PasswordSet(val processType: ProcessType)

/** Tells the host app and analytics, once, that the password was changed. */
class PasswordFinishViewModelFactory(
    private val analytics: PasswordFinishAnalyticsImpl?,
    private val businessLogicEventsSubscriber: BusinessLogicEventSubscriber?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(false) { reported, action ->
        action as PasswordSet
        if (reported == false) {
            analytics?.shown(action.processType)
            businessLogicEventsSubscriber?.onEvent("passwordChanged")
            setState(true)
        }
    } as T
}
