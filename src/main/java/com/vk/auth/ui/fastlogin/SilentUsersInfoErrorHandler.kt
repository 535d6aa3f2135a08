/*
 * An error sink for a failed silent users info lookup: it ignores the throwable, logs a verbose
 * message and records a funnel event.
 */
package com.vk.auth.ui.fastlogin

import com.vk.registration.funnels.RegistrationFunnel
import com.vk.superapp.core.utils.VKCLogger

internal object SilentUsersInfoErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        VKCLogger.verbose("[FastLoginPresenter] failed to obtain silent users info")
        RegistrationFunnel.trackSilentAuthInfoObtainError()
    }
}
