package com.vk.core.extensions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * The activity this context is or wraps, or null.
 */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * The colour that the theme attribute [attr] gives, whether it holds a colour or a colour resource.
 */
@ColorInt
fun Context.resolveColor(@AttrRes attr: Int): Int {
    // A colour resource given in place of an attribute is that colour
    if (resources.getResourceTypeName(attr) == "color") return ContextCompat.getColor(this, attr)
    val value = TypedValue()
    check(theme.resolveAttribute(attr, value, true)) { "Attribute $attr is not set in the theme" }
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

/**
 * Runs [action] once, when this activity is destroyed.
 */
fun Activity.doOnDestroy(action: () -> Unit) {
    val activity = this
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(destroyed: Activity) {
            if (destroyed !== activity) return
            destroyed.application.unregisterActivityLifecycleCallbacks(this)
            action()
        }

        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityStarted(a: Activity) = Unit
        override fun onActivityResumed(a: Activity) = Unit
        override fun onActivityPaused(a: Activity) = Unit
        override fun onActivityStopped(a: Activity) = Unit
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) = Unit
    })
}

/**
 * The plural form of [res] for [count], with the count put in.
 */
fun Context.pluralString(@PluralsRes res: Int, count: Int): String = resources.getQuantityString(res, count, count)

@ColorInt
fun Context.getColorCompat(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

fun Context.getDrawableCompat(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

/**
 * The drawable [res], mutated and tinted with the colour that the theme attribute [colorAttr] gives.
 */
fun Context.getTintedDrawable(@DrawableRes res: Int, @AttrRes colorAttr: Int): Drawable? =
    getDrawableCompat(res)?.mutate()?.also { DrawableCompat.setTint(DrawableCompat.wrap(it), resolveColor(colorAttr)) }
