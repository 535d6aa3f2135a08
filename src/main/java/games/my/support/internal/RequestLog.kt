/*
 * Supplies the request-start log line with the connection's method and URL.
 */
package games.my.support.internal

import java.net.HttpURLConnection

class RequestLog(private val connection: HttpURLConnection) : () -> String {
  override fun invoke(): String {
    return "--> ${connection.requestMethod} ${connection.url}"
  }
}
