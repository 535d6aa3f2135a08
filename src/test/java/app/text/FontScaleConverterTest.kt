/*
 * Checks a piecewise-linear size curve, mapped both ways.
 */
package app.text

import org.junit.Assert.assertEquals
import org.junit.Test

class FontScaleConverterTest {
    private val converter = FontScaleConverter(floatArrayOf(10f, 20f, 100f), floatArrayOf(15f, 25f, 200f))

    @Test
    fun sizesFollowTheCurveBothWays() {
        assertEquals(25f, converter.toDp(20f), 0f)
        // 15 lies halfway between 10 and 20, so it maps halfway between 15 and 25.
        assertEquals(20f, converter.toDp(15f), 0f)
        assertEquals(7.5f, converter.toDp(5f), 0f)
        assertEquals(-20f, converter.toDp(-15f), 0f)
        // Past the last point the last ratio holds: 150 × 200/100 = 300.
        assertEquals(300f, converter.toDp(150f), 0f)
        assertEquals(17.5f, converter.toSp(22.5f), 0f)
    }
}
