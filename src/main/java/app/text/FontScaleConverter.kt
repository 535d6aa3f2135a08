/*
 * Maps font sizes between sp and dp along a piecewise-linear curve set by two paired arrays. toDp
 * and toSp run the same lookup in opposite directions, and equality and hashing compare array
 * contents.
 */
package app.text

import kotlin.math.abs
import kotlin.math.sign

class FontScaleConverter internal constructor(
    /**
     * Array of "SP" values.  Must be monotonic.
     */
    private val fromSpValues: FloatArray,
    /**
     * Array of "DP" values corresponding to [fromSpValues].  Must be monotonic.
     */
    private val toDpValues: FloatArray) : Converter {

    init {
        // binarySearch needs both arrays sorted ascending; this check covers only matching length
        // and non-emptiness.
        require(fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()) {
            "Array lengths must match and be nonzero"
        }
    }

    override fun toSp(dp: Float): Float = interpolateCurve(dp, toDpValues, fromSpValues)

    override fun toDp(sp: Float) = interpolateCurve(sp, fromSpValues, toDpValues)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is FontScaleConverter) return false
        return fromSpValues.contentEquals(other.fromSpValues) && toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int = fromSpValues.contentHashCode() * 31 + toDpValues.contentHashCode()

    override fun toString(): String =
        "FontScaleConverter{fromSpValues=${fromSpValues.contentToString()}, toDpValues=${toDpValues.contentToString()}}"

    companion object {
        private fun interpolateCurve(`in`: Float, inputCurve: FloatArray, outputCurve: FloatArray): Float {
            // The lookup uses the magnitude and reapplies the sign afterwards. Since sign(0) is 0,
            // a zero input gives 0 in the exact and interpolated branches.
            val magnitude = abs(`in`)
            val size = inputCurve.size
            val sign = sign(`in`)
            val index = inputCurve.binarySearch(magnitude)
            return if (index >= 0) {
                sign * outputCurve[index]
            } else {
                // A miss returns -(insertion point) - 1, so this recovers the first larger point.
                // With inputs [8, 10, 20], 15 gives -3, so the index is 2, bracketed by points 1
                // and 2.
                val exactIndex = -index - 1
                // An index equal to size means the input exceeds every point. For example, 40 with
                // last pair (20, 30) gives 40 * 1.5 = 60, using the signed input directly.
                if (exactIndex - 1 >= size - 1) {
                    // Beyond the last point: scale by the ratio of the last pair.
                    val lastInput = inputCurve[size - 1]
                    val lastOutput = outputCurve[size - 1]
                    if (lastInput == 0F) return 0F
                    `in` * (lastOutput / lastInput)
                } else {
                    // Below the first point, the lower bounds fall back to 0, so an input of 4
                    // interpolates from (0, 0) to the first pair.
                    val slope = (if (exactIndex - 1 == -1) 0F else outputCurve[exactIndex - 1])
                    val domain0 = (if (exactIndex - 1 == -1) 0F else inputCurve[exactIndex - 1])
                    sign * LinearInterpolator.interpolate(slope, outputCurve[exactIndex], domain0,
                        inputCurve[exactIndex], magnitude)
                }
            }
        }
    }
}
