/*
 * Fetches a project's compliance settings over HTTP on the IO dispatcher and turns the JSON reply
 * into a Compliance. The request URL comes from Host and may carry an extra gdprHash query
 * parameter. A non-success status becomes an IOException. On success, the top-level serverTimeUnix
 * is merged into the inner response object before parsing.
 */
package games.my.mrgs.gdpr.internal

import games.my.mrgs.internal.Host
import games.my.mrgs.internal.api.HttpClient
import games.my.mrgs.internal.api.perform
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.api.timeouts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.io.IOException

internal class Api(
    private val host: Host,
    private val httpClient: HttpClient
) {

    suspend fun complianceInfo(
        projectId: String,
        gdprHash: String? = null,
        isLongRequest: Boolean = false
    ): Compliance = withContext(Dispatchers.IO) {
        val url = host.complianceInfo(projectId).let {
            // The hash is appended only when gdprHash is neither null nor empty; otherwise the URL
            // from Host is used unchanged.
            it + if (gdprHash.isNullOrEmpty().not()) "&gdprHash=${gdprHash}" else ""
        }
        val connection = httpClient.perform {

            url(url)
            get()

            timeouts {
                // With isLongRequest all three timeouts become 30 s; otherwise connect waits 8 s
                // and write and read 5 s each.
                connectTimeout(if (isLongRequest) 30000L else 8000L)
                writeTimeout(if (isLongRequest) 30000L else 5000L)
                readTimeout(if (isLongRequest) 30000L else 5000L)
            }
            retry { enable() }
        }

        if (connection.isSuccessful.not()) {
            val message = "${connection.code()} ${connection.message()} ${connection.body()}"
            throw IOException("Couldn't get success response: $message")
        }

        // Server time is taken from the outer object and copied into the response object
        JSONObject(connection.body()).run {
            // optLong yields 0 when the outer object has no serverTimeUnix, so
            // Compliance.serverTime then reads 0.
            getJSONObject("response").apply { put("serverTimeUnix", this@run.optLong("serverTimeUnix")) }
        }.let { Compliance(it) }
    }
}
