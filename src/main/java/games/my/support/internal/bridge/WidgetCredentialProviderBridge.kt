/*
 * Adapts an MGProvider of widget credentials to the MGWidgetCredentialProvider API. A request is
 * forwarded to the wrapped provider, and each credential it returns is logged and then passed to
 * the caller's callback inside a ThreadUtils2.execute2(false) task.
 */
package games.my.support.internal.bridge

import games.my.support.MGException
import games.my.support.function.Consumer
import games.my.support.internal.Logger2
import games.my.support.internal.ThreadUtils2
import games.my.support.provider.MGProvider
import games.my.support.provider.MGWidgetCredentialProvider

/**
 * Wraps an [MGProvider] as a widget credential provider and passes each
 * requested credential on through [ThreadUtils2].
 */
internal class WidgetCredentialProviderBridge(private val provider: MGProvider<MGWidgetCredentialProvider.Credential>) :
    MGWidgetCredentialProvider() {

    /**
     * Errors are forwarded at once with no execute2 task, unlike credentials.
     */
    override fun onError(error: MGException) {
        provider.onError(error)
    }

    override fun onRequested(callback: Consumer<MGWidgetCredentialProvider.Credential>) {
        provider.onRequested { credential ->
            ThreadUtils2.execute2(false) {
                Logger2.log("MGSupportCredentialProviderBridge") { "Credential received: $credential" }
                callback.accept(credential)
            }
        }
    }
}
