/*
 * When invoked, forwards payload to the presenter's callback. The payload is tagged with the
 * presenter's appId and the targetId given at construction.
 */
package com.vk.superapp.browser.internal.bridges.js

import com.vk.superapp.browser.internal.delegates.BrowserPresenter

internal class SendPayloadAction(
    private val presenter: BrowserPresenter,
    private val targetId: Long,
    private val payload: String
) : () -> Unit {
    override fun invoke() {
        presenter.callback.sendPayload(presenter.appId, targetId, payload)
    }
}
