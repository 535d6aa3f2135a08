package com.vk.superapp.utils

import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper
import com.vk.superapp.bridges.SuperappBridges

/**
 * [context] in the kit's theme, the one the host's current theme gives.
 */
fun styledContext(context: Context): Context =
    ContextThemeWrapper(context, SuperappBridges.themeProvider().themeFor(SuperappBridges.theme()))

/** [this] in the kit's theme, for a dialog's views. */
fun Context.createDialogContext(): Context = styledContext(this)
