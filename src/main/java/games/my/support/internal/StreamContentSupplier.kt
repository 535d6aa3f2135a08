/*
 * Returns the stream's current bytes decoded with the platform default charset, read at each
 * invoke.
 */
package games.my.support.internal

import java.io.ByteArrayOutputStream

class StreamContentSupplier(private val stream: ByteArrayOutputStream) : () -> String {
  override fun invoke(): String {
    return stream.toString()
  }
}
