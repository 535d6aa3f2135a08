package com.vk.core.extensions

/** Removes every item that [predicate] matches; true when any was removed. */
fun <T> MutableList<T>.removeWhere(predicate: (T) -> Boolean): Boolean = removeAll(predicate)
