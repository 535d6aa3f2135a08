/*
 * Turns strings into Uri values and appends query parameters. Each helper builds a new Uri and
 * leaves the receiver as it was.
 */
package com.vk.core.extensions

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)

@JvmName("parseUri")
fun toUri(url: String): Uri = url.toUri()

// The address with the query parameter [key]=[value] added.
fun String.toUriWithQueryParameter(key: String, value: String): Uri = toUri().withQueryParameter(key, value)

fun Uri.withQueryParameter(key: String, value: String): Uri = buildUpon().appendQueryParameter(key, value).build()
