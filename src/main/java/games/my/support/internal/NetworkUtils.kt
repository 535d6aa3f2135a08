package games.my.support.internal

import android.os.Handler
import android.os.Message
import games.my.support.function.Consumer
import games.my.support.provider.MGWidgetCredentialProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

internal object NetworkUtils {

    fun obtainAsyncMessage(handler: Handler, what: Int, obj: Any?): Message =
        Message.obtain(handler, what, obj).apply { isAsynchronous = true }

    /**
     * Asks [provider] for a credential and waits for it on the calling thread; past the timeout the
     * provider hears of it and this throws [TimeoutException].
     */
    fun requestWithTimeout(
        provider: MGWidgetCredentialProvider,
        timeout: Long,
        unit: TimeUnit,
        callback: Consumer<MGWidgetCredentialProvider.Credential>
    ) {
        val latch = CountDownLatch(1)
        val result = AtomicReference<MGWidgetCredentialProvider.Credential?>()
        provider.onRequested { credential ->
            result.set(credential)
            latch.countDown()
        }
        if (!latch.await(timeout, unit)) {
            val message = "Credential request timed out."
            provider.onError(InternalErrors.createInternalError(message))
            throw TimeoutException(message)
        }
        callback.accept(result.get())
    }
}
