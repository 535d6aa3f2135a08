package com.vk.core.extensions

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.toStringList(): List<String> = List(length()) { getString(it) }

/** The array's numbers as ints. */
fun JSONArray.toArrayList(): ArrayList<Int> = ArrayList(List(length()) { getInt(it) })

/** The value of [key], or null when it is missing or null. */
fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
fun <T> Collection<T>.toArrayList(): ArrayList<T> = ArrayList(this)

/** The int at [key], or null when it is missing or not a number. */
fun JSONObject.optIntOrNull(key: String): Int? = if (has(key) && !isNull(key)) runCatching { getInt(key) }.getOrNull() else null

/** The array's strings, or null when there is no array. */
fun JSONArray?.toListOrNull(): List<String>? = this?.toStringList()
