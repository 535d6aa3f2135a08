@file:JvmName("ErrorMessages")

package validation

import games.my.mrgs.internal.api.HttpResponse
import org.json.JSONObject

/** The reason a failed response gives: its body's "error" (or "message"), else the status line. */
fun errorMessage(response: HttpResponse): String {
    val json = runCatching { JSONObject(response.body() ?: "") }.getOrNull()
    val reason = json?.optString("error")?.ifEmpty { null } ?: json?.optString("message")?.ifEmpty { null }
    return reason ?: "HTTP ${response.code()} ${response.message() ?: ""}".trim()
}
