package com.vk.superapp.core.utils

import android.content.res.Resources
import java.text.DateFormat
import java.util.Date

object TimeUtils {
    /** The moment [seconds] after the epoch as the user reads it: its date and time in the locale of [resources]. */
    fun formatSeconds(seconds: Int, resources: Resources): String =
        DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, resources.configuration.locales[0])
            .format(Date(seconds * 1000L))
}
