/*
 * Holds a velocity in pixels per second as two floats bit-packed into one Long. Each operator
 * reads x and y through the getters, works on each axis, and packs the result into a new instance.
 */
package app.motion

/**
 * Packs x into the high 32 bits and y into the low 32 bits of [packedValue].
 */
@JvmInline
value class Velocity internal constructor(private val packedValue: Long) {

    fun copy(x: Float = this.x, y: Float = this.y): Velocity =
        Velocity((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL))

    operator fun minus(other: Velocity): Velocity {
        val newX = x - other.x
        val newY = y - other.y
        return Velocity((newX.toRawBits().toLong() shl 32) or (newY.toRawBits().toLong() and 0xFFFFFFFFL))
    }

    operator fun plus(other: Velocity): Velocity {
        val newX = x + other.x
        val newY = y + other.y
        return Velocity((newX.toRawBits().toLong() shl 32) or (newY.toRawBits().toLong() and 0xFFFFFFFFL))
    }

    operator fun times(operand: Float): Velocity {
        val newX = x * operand
        val newY = y * operand
        return Velocity((newX.toRawBits().toLong() shl 32) or (newY.toRawBits().toLong() and 0xFFFFFFFFL))
    }

    val x: Float
        get() = Float.fromBits((packedValue shr 32).toInt())

    val y: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    override fun toString(): String = "($x, $y) px/sec"

    companion object {

        /**
         * All-zero bits decode to +0.0f on both axes.
         */
        val Zero: Velocity = Velocity(0L)
    }
}
