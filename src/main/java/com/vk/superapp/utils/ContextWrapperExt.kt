package com.vk.superapp.utils

import android.content.Context

/** [this] in the kit's theme, for the views that the kit's screens and the host's layouts make. */
fun Context.applyContextWrapper(): Context = styledContext(this)

/** [this] inflating in the kit's theme. */
fun android.view.LayoutInflater.applyInflaterWrapper(): android.view.LayoutInflater = cloneInContext(context.applyContextWrapper())
