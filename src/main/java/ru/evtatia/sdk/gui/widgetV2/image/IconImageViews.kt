package ru.evtatia.sdk.gui.widgetV2.image

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import utils.setVisible

/**
 * An icon of [sizeDp] (clipped to a circle when [round]) with an optional badge at its bottom-end
 * corner and an optional notify badge at its top-end corner; a badge shows only while it is set.
 */
abstract class AbstractIconImageView(context: Context, sizeDp: Int, round: Boolean) : FrameLayout(context) {
    private val imageView = AppCompatImageView(context)
    private val badgeView = AppCompatImageView(context)
    private val notifyBadgeView = AppCompatImageView(context)

    var image: Drawable?
        get() = imageView.drawable
        set(value) = imageView.setImageDrawable(value)

    var badge: Drawable?
        get() = badgeView.drawable
        set(value) = show(badgeView, value)

    var notifyBadge: Drawable?
        get() = notifyBadgeView.drawable
        set(value) = show(notifyBadgeView, value)

    init {
        val size = dp(sizeDp)
        imageView.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
        if (round) {
            imageView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
            }
            imageView.clipToOutline = true
        }
        addView(imageView, LayoutParams(size, size, Gravity.CENTER))
        addView(badgeView, LayoutParams(dp(BADGE_DP), dp(BADGE_DP), Gravity.BOTTOM or Gravity.END))
        addView(notifyBadgeView, LayoutParams(dp(NOTIFY_BADGE_DP), dp(NOTIFY_BADGE_DP), Gravity.TOP or Gravity.END))
        badgeView.setVisible(false)
        notifyBadgeView.setVisible(false)
    }

    fun setImageTintColor(color: ColorStateList?) = ImageViewCompat.setImageTintList(imageView, color)

    private fun show(view: AppCompatImageView, drawable: Drawable?) {
        view.setImageDrawable(drawable)
        view.setVisible(drawable != null)
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    private companion object {
        const val BADGE_DP = 16
        const val NOTIFY_BADGE_DP = 10
    }
}

/** A 40dp image. */
class IconImageView(context: Context) : AbstractIconImageView(context, 40, false)

/** A 40dp image in a circle. */
class IconImageRoundView(context: Context) : AbstractIconImageView(context, 40, true)

/** A 24dp image. */
class SmallIconImageView(context: Context) : AbstractIconImageView(context, 24, false)

/** A 24dp vector icon in the color its tint gives. */
class IconVectorView(context: Context) : AbstractIconImageView(context, 24, false)

/** A 40dp vector icon on a card, tinted by its owner in the primary icon color. */
class IconVectorPrimaryView(context: Context) : AbstractIconImageView(context, 40, false)
