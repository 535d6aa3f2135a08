package com.vk.superapp.browser.internal.commands

import com.vk.superapp.browser.internal.bridges.JsApiMethodType

/**
 * A request to show the allow-messages dialog, which the bridge lets through while the page is there.
 */
class AllowMessagesFromGroupRequest {
    val method = JsApiMethodType.ALLOW_MESSAGES_FROM_GROUP
}
