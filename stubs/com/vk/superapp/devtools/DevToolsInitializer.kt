// Stand-in for the kit's developer tools (a debug module that the app doesn't bundle): it only
// keeps whether the host turned them on, for the app it was given.
package com.vk.superapp.devtools

import android.content.Context

object DevToolsInitializer {
    @Volatile
    var isEnabled: Boolean = false
        private set

    @JvmStatic
    fun init(context: Context, isDevToolsEnabled: Boolean) {
        isEnabled = isDevToolsEnabled
    }
}
