package games.my.support.internal

import java.io.DataOutputStream

/**
 * Internal class for WebSocket frame.
 *
 * [writeTo] allocates a new byte array for the length field.
 *
 * @property opcode WebSocket frame type
 * @property payload frame payload
 * @property length number of payload bytes to write. May be smaller than payload array size.
 */
internal class WebsocketFrame(val opcode: FrameType, val payload: ByteArray, val length: Int) {
    fun writeTo(output: DataOutputStream) {
        // 0x80 sets the FIN bit, so every frame goes out as one final fragment.
        output.write(opcode.code or 0x80)

        val lengthScale = when {
            length <= 125 -> 1
            length <= 0xFFFF -> 2
            else -> 8
        }
        val buffer = ByteArray(lengthScale)

        // big-endian length bytes
        for (i in buffer.indices) {
            val bitScale = 8 * (lengthScale - 1) - i * 8
            buffer[i] = (length.toLong() ushr bitScale).toByte()
        }

        // Second byte is the mask bit 0x80 plus 126 (0xFE) or 127 (0xFF) for a 2- or 8-byte
        // length; e.g. length 300 gives 0xFE 0x01 0x2C.
        when (lengthScale) {
            2 -> {
                output.write(0xFE)
                output.write(buffer)
            }
            8 -> {
                output.write(0xFF)
                output.write(buffer)
            }
            else -> {
                output.write(buffer[0].toInt() or 0x80)
            }
        }

        // masking key, all zero
        output.writeInt(0)
        output.write(payload, 0, length)
        output.flush()
    }

    override fun toString(): String {
        return "WebsocketFrame(opcode=$opcode, payload=${if (opcode == FrameType.TEXT) String(payload) else "omitted"}, length=$length)"
    }
}
