package com.vk.auth.validation.fullscreen.success

import com.vk.auth.DefaultAuthActivity
import com.vk.auth.base.AuthView
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent

/** The phone validation's last screen: "continue" tells AuthLib's listeners of the [event] and closes the host. */
internal class PhoneValidationSuccessPresenter(private val event: PhoneValidationPendingEvent) : BaseAuthPresenter<AuthView>() {
    override fun screen(): AuthStatSender.Screen = AuthStatSender.Screen.UNKNOWN

    fun onContinueClick() {
        event.notifyListener()
        DefaultAuthActivity.current()?.finish()
    }
}
