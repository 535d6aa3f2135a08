package com.vk.core.extensions

/** The string with its first letter upper-case. */
fun String.capitalizeFirst(): String = replaceFirstChar { it.titlecase() }
