package com.vk.superapp.sessionmanagment.impl.data.source

import android.content.Context

/**
 * The application context the session sources work in.
 */
internal class ContextDataSource(context: Context) {
    val context: Context = context.applicationContext
}
