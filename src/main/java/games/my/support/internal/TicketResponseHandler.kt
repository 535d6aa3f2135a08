/*
 * Converts a raw string HTTP response into a typed CentrifugeSubscribe response for a
 * ChannelsResponseHandler. For an unsuccessful response, the handler forwards the response code,
 * the message and body joined by a space as error text, and a null payload. A successful
 * response's body must be non-empty JSON and is parsed into CentrifugeSubscribe. Parse errors and
 * transport failures both go to callback.onFailure and then callback.onComplete.
 */
package games.my.support.internal

import org.json.JSONObject

internal class TicketResponseHandler(
    private val callback: ChannelsResponseHandler
) : ResponseCallback {

    override fun onResponse(response: HttpResponse<String>) {
        val code = response.code
        if (response.isSuccessful == false) {
            val errorCode = response.message + " " + response.data

            // An unsuccessful response with a 2xx code throws here, outside the try, so the
            // exception reaches whoever called onResponse.
            if (code >= 200 && code < 300) {
                throw IllegalArgumentException("ode >= 200 && code < 300: $code")
            }
            callback.onResponse(
                HttpResponse(code, errorCode, null as CentrifugeSubscribe?)
            )

            return
        }

        // parse centrifuge response
        try {
            val json = JSONObject(response.data.requireNotEmpty() as String)
            val subscribe = CentrifugeSubscribe(json)

            if (code < 200 || code >= 300) {
                throw IllegalArgumentException("code < 200 or >= 300: $code")
            }
            callback.onResponse(HttpResponse(code, "OK", subscribe))
        } catch (e: Exception) {
            callback.onFailure(e)
            callback.onComplete()
        }
    }

    override fun onFailure(e: Throwable) {
        callback.onFailure(e)
        callback.onComplete()
    }
}
