/*
 * Adapts an MGProvider of centrifuge credentials to the MGCentrifugeCredentialProvider API. Errors
 * go straight to the wrapped provider. A request is forwarded to it, and each credential it
 * returns is logged and then passed to the caller's callback inside a ThreadUtils2.execute2(false)
 * task.
 */
package games.my.support.internal.bridge

import games.my.support.MGException
import games.my.support.function.Consumer
import games.my.support.internal.Logger2
import games.my.support.internal.ThreadUtils2
import games.my.support.provider.MGCentrifugeCredentialProvider
import games.my.support.provider.MGProvider

/**
 * Wraps an [MGProvider] as a centrifuge credential provider and passes each
 * requested credential on through [ThreadUtils2].
 */
internal class CentrifugeCredentialProviderBridge(private val provider: MGProvider<MGCentrifugeCredentialProvider.Credential>) :
    MGCentrifugeCredentialProvider() {

    override fun onError(error: MGException) {
        provider.onError(error)
    }

    override fun onRequested(callback: Consumer<MGCentrifugeCredentialProvider.Credential>) {
        provider.onRequested { credential ->
            ThreadUtils2.execute2(false) {
                Logger2.log(
                    "MGCentrifugeCredentialProviderBridge"
                ) { "Credential received: $credential" }
                // The callback runs only inside the execute2 task, never directly from the
                // provider's reply.
                callback.accept(credential)
            }
        }
    }
}
