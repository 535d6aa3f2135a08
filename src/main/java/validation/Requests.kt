@file:JvmName("Requests")

package validation

import games.my.mrgs.internal.TransferQueueManager
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.HttpResponse
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutionException

/** Sends a request at once, outside the queue, through the queue's signed client; blocks the calling thread. */
fun execute(request: HttpRequest): HttpResponse =
    TransferQueueManager.getHttpClient().newCall(request).execute()

@JvmName("executeRequest")
fun HttpRequest.execute(): HttpResponse = execute(this)

/** The error behind reflection and future wrappers. */
fun Throwable.unwrap(): Throwable {
    var error: Throwable = this
    while ((error is InvocationTargetException || error is ExecutionException) && error.cause != null) {
        error = error.cause!!
    }
    return error
}
