/*
 * Answers any broadcast it receives by showing a short toast with the added-to-shortcuts message.
 * The intent's contents are never read.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.vk.superapp.browser.BrowserStrings

class ShortcutSuccessReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Toast.makeText(
            context,
            BrowserStrings.vk_msg_added_to_shortcuts,
            Toast.LENGTH_SHORT
        ).show()
    }
}
