/*
 * Splits a count of seconds into whole minutes and leftover seconds. It formats them with ICU's
 * wide measure format in the context's first locale.
 */
package com.vk.core.formatters

import android.content.Context
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit

/** Spells a duration out in full words ("2 minutes, 5 seconds") in [context]'s language, for screen readers. */
class DurationFormatter(private val context: Context) {
    fun format(seconds: Int): String {
        val format = MeasureFormat.getInstance(context.resources.configuration.locales[0], MeasureFormat.FormatWidth.WIDE)
        // For 125 this gives 2 minutes and 5 seconds. For 120 only the minutes part is shown, and
        // for 45 only the seconds.
        val minutes = seconds / 60
        val rest = seconds % 60
        return when {
            minutes == 0 -> format.format(Measure(rest, MeasureUnit.SECOND))
            rest == 0 -> format.format(Measure(minutes, MeasureUnit.MINUTE))
            else -> format.formatMeasures(Measure(minutes, MeasureUnit.MINUTE), Measure(rest, MeasureUnit.SECOND))
        }
    }
}
