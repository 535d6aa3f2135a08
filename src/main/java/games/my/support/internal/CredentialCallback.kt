package games.my.support.internal

import games.my.support.function.Consumer
import games.my.support.provider.MGWidgetCredentialProvider

/** The widget's answer: an MGException, or the URL built from the widget's auth code. */
internal typealias WidgetUrlCallback = (String?, games.my.support.MGException?) -> Unit

/**
 * Builds the widget URL from the provider's auth code and hands it (or the error of a missing code)
 * to [callback] on the main thread.
 */
internal class CredentialCallback(
    private val callback: WidgetUrlCallback,
    private val loader: WidgetAuthUrlLoader,
    private val page: String,
    private val osVersion: String
) : Consumer<MGWidgetCredentialProvider.Credential> {

    override fun accept(value: MGWidgetCredentialProvider.Credential?) {
        val code = value?.code
        if (code.isNullOrEmpty()) {
            ThreadUtils2.runOnMainThread2 { callback(null, InternalErrors.createInternalError("Couldn't get auth code.")) }
        } else {
            val url = loader.host.buildAuthUrl(code, page, "Android", osVersion)
            ThreadUtils2.runOnMainThread2 { callback(url, null) }
        }
    }
}
