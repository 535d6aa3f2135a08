package com.vk.core.util

import org.json.JSONArray

/** The items as a JSON array, in order. */
fun Collection<*>.toJsonArray(): JSONArray = JSONArray(this)
