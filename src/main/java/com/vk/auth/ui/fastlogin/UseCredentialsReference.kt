/*
 * Adapts the presenter's useCredentials into a one-argument function that forwards each
 * credentials object unchanged.
 */
package com.vk.auth.ui.fastlogin

import com.vk.superapp.api.dto.auth.VkAuthCredentials

internal class UseCredentialsReference(private val receiver: VkFastLoginPresenter) : Function1<VkAuthCredentials, Unit> {
    override fun invoke(credentials: VkAuthCredentials) {
        receiver.useCredentials(credentials)
    }
}
