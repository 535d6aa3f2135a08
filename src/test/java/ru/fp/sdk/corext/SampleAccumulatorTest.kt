/*
 * Feeds samples to an anonymous SampleAccumulator built with 100L and two SmoothingFilters. Each
 * value of an accepted sample goes to the filter at the same index, and the accumulator keeps the
 * count, the last timestamp and the mean gap.
 */
package ru.fp.sdk.corext

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SampleAccumulatorTest {
    @Test
    fun acceptedSamplesFeedTheFiltersAndTheMeanGap() {
        val seen = mutableListOf<Float>()
        val filters = arrayOf(SmoothingFilter { seen.add(it) }, SmoothingFilter { seen.add(-it) })
        val accumulator = object : SampleAccumulator(object : TimeSource {}, 100L, filters, object : SampleListener {}) {}

        // Timestamp 50 is below the 100 given at construction, so this sample is dropped: nothing
        // reaches the filters and the count stays 0.
        accumulator.feed(50L, floatArrayOf(9f))
        assertEquals(0, accumulator.sampleCount.value)
        accumulator.feed(100L, floatArrayOf(1f, 2f))
        accumulator.feed(130L, floatArrayOf(3f))
        accumulator.feed(190L, floatArrayOf(4f))
        assertEquals(listOf(1f, -2f, 3f, 4f), seen)
        assertEquals(3, accumulator.sampleCount.value)
        assertEquals(190L, accumulator.lastTimestamp.value)
        // The mean gap between accepted samples is ((130 - 100) + (190 - 130)) / 2, which is (30 +
        // 60) / 2 = 45.
        assertEquals(45f, accumulator.averageValue.value, 0f)

        // Three values for two filters index past the filters array, so the extra value throws
        // instead of being ignored.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { accumulator.feed(200L, floatArrayOf(1f, 2f, 3f)) }
    }
}
