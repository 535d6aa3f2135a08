package com.vk.superapp.browser.internal.ui.shortcats

import android.app.Activity
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.PersistableBundle
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.vk.superapp.api.dto.app.WebApiApplication

/**
 * A mini app's shortcut on the home screen: it opens [ShortcutActivity] for the app, and the
 * launcher's confirmation of a pin reaches [ShortcutSuccessReceiver].
 */
internal object ShortcutHelper {
    private const val PENDING_ID = "pending_id"

    /** The shortcut of [app] with its [icon], before it is asked for. */
    class Shortcut(val icon: Bitmap, val app: WebApiApplication)

    private fun shortcutId(appId: Long) = "app$appId"

    /** The launcher's icon size in pixels. */
    fun getIconSize(context: Context): Int =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).launcherLargeIconSize

    fun createShortcutInfo(icon: Bitmap, app: WebApiApplication) = Shortcut(icon, app)

    /** Asks the launcher to pin [shortcut]; [pendingId] marks this request, so that [isShortcutAdded] can find it. */
    fun requestPinShortcut(activity: Activity, shortcut: Shortcut, pendingId: String?) {
        val info = ShortcutInfoCompat.Builder(activity, shortcutId(shortcut.app.id))
            .setShortLabel(shortcut.app.title)
            .setIcon(IconCompat.createWithBitmap(shortcut.icon))
            .setIntent(ShortcutActivity.createIntent(activity, shortcut.app))
            .setExtras(PersistableBundle().apply { putString(PENDING_ID, pendingId) })
            .build()
        val onPinned = PendingIntent.getBroadcast(activity, 0, Intent(activity, ShortcutSuccessReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
        ShortcutManagerCompat.requestPinShortcut(activity, info, onPinned.intentSender)
    }

    private fun pinned(context: Context, appId: Long) =
        ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED).filter { it.id == shortcutId(appId) }

    fun hasShortcut(context: Context, appId: Long): Boolean = pinned(context, appId).isNotEmpty()

    /** Whether the pin asked for under [pendingId] is on the home screen. */
    fun isShortcutAdded(context: Context, appId: Long, pendingId: String): Boolean =
        pinned(context, appId).any { it.extras?.getString(PENDING_ID) == pendingId }
}
