/*
 * Adapts VkFastLoginPresenter.askUserForCredentials into a one-argument function that forwards
 * each credentials object unchanged.
 */
package com.vk.auth.ui.fastlogin

import com.vk.superapp.api.dto.auth.VkAuthCredentials

internal class AskUserForCredentialsReference(private val receiver: VkFastLoginPresenter) : Function1<VkAuthCredentials, Unit> {
    override fun invoke(credentials: VkAuthCredentials) {
        receiver.askUserForCredentials(credentials)
    }
}
