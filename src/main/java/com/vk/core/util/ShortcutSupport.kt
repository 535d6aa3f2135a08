package com.vk.core.util

import android.content.Context
import androidx.core.content.pm.ShortcutManagerCompat

/** Whether the launcher can pin a shortcut that the app asks for. */
object ShortcutSupport {
    fun isSupported(context: Context): Boolean = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
}
