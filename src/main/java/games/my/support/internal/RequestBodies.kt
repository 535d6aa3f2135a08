/*
 * Turns a string into a RawContent holding its UTF-8 bytes and their count.
 */
package games.my.support.internal

import java.nio.charset.Charset

internal object RequestBodies {
  fun toRequestBody(content: String): RawContent {
    val mediaType = MediaTypes.TEXT_PLAIN
    val text = content.toByteArray(Charset.forName("utf-8"))
    val size = text.size.toLong()
    val offset = 0L
    val byteCount = text.size.toLong()
    if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
      throw ArrayIndexOutOfBoundsException()
    }

    // The length is counted in bytes, not characters: "é" is one character but gives a size of 2.
    return RawContent(text.size, text)
  }
}
