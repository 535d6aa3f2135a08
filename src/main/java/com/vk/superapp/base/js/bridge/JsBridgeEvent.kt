package com.vk.superapp.base.js.bridge

/**
 * An answer to a typed request: the client error it failed with, if any.
 */
abstract class JsBridgeEvent(val clientError: Responses.ClientError?) {
    /** What a successful answer carries to the page; null sends the event itself. */
    open val result: Any? = null
}
