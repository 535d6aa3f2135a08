package com.vk.location.common

import android.location.Location

/** Locations as the kit's location requests give them. */
object VkLocationHelper {
    private val empty = Location("")

    /** The location that stands for "no position known". */
    fun emptyLocation(): Location = empty
}
