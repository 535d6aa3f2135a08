/*
 * Checks copy and per-axis velocity arithmetic.
 */
package app.motion

import org.junit.Assert.assertEquals
import org.junit.Test

class VelocityTest {
    @Test
    fun negativeYLeavesXIntact() {
        val v = Velocity.Zero.copy(x = 3f, y = -4f)
        assertEquals(3f, v.x, 0f)
        assertEquals(-4f, v.y, 0f)
        // (3,-4)+(3,1)=(6,-3), halved (3,-1.5), minus v gives (0,2.5).
        val sum = (v + v.copy(y = 1f)) * 0.5f - v
        assertEquals(0f, sum.x, 0f)
        assertEquals(2.5f, sum.y, 0f)
    }
}
