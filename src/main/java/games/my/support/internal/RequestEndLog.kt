/*
 * Supplies the end-of-request log line with the connection's HTTP method.
 */
package games.my.support.internal

import java.net.HttpURLConnection

class RequestEndLog(val connection: HttpURLConnection) : () -> String {
  override fun invoke(): String {
    return "--> END ${connection.requestMethod}"
  }
}
