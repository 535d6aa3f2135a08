package com.vk.core.extensions

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)

@JvmName("parseUri")
fun toUri(url: String): Uri = url.toUri()
