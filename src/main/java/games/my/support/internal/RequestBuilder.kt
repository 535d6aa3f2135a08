/*
 * Collects the parts of an HTTP request: URL, optional body, method and header pairs. It starts as
 * GET with no headers and a body only through setMethod, which checks that the method and body fit
 * together.
 */
package games.my.support.internal

import java.net.URL

internal class RequestBuilder {

  var url: URL? = null

  var body: RawContent? = null

  var method: HttpMethod
    private set

  val headers: MutableList<Pair<String, String>>

  val contentType: MediaTypeValue = MediaTypes.APPLICATION_JSON

  init {
    method = HttpMethod.GET
    headers = mutableListOf()
  }

  fun setMethod(method: HttpMethod, body: RawContent?) {
    require(method.toString().isNotEmpty()){
      "method.length() == 0"
    }
    // A body with GET or HEAD is rejected; setMethod(GET, someBody) throws
    // IllegalArgumentException.
    require(body == null || method.toString() != "GET" && method.toString() != "HEAD"){
      "method $method must not have a request body."
    }
    // POST is the only method checked for a missing body.
    require(body != null || method.toString() != "POST"){
      "method $method must have a request body."
    }
    this.method = method
    this.body = body
  }

}
