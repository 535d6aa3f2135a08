package com.vk.superapp.sessionmanagment.impl.data.source

import android.content.Context
import android.content.SharedPreferences

/**
 * The anonymous (not signed-in) session's storage, in the preferences it shares with the signed-in sessions.
 */
internal class AnonymousSessionDataSource(
    private val context: Context,
    private val prefs: SharedPreferences
)
