/*
 * Builds the header row of a menu list. Compact mode is read from the listener once, at
 * construction, and it fixes the icon size, whether the separator shows and the image corner
 * radius. bind copies the item's clickable flag into a field that the click handler checks, loads
 * the image and sets the title. It also swaps the row background between the theme's selectable
 * background and the plain rounded one, so listener.onHeaderClick fires only after a clickable
 * item has been bound.
 */
package com.vk.superapp.browser.internal.ui.menu.action

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.hide
import com.vk.core.extensions.onClick
import com.vk.core.extensions.setHeight
import com.vk.core.extensions.setWidth
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.util.Screen
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.utils.BackgroundUtils

internal class MenuHeaderViewHolder(
    listener: MenuActionListener,
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    inflater.inflate(
        BrowserLayouts.menuHeaderItem,
        parent,
        false
    )
) {

    /**
     * Read once per holder, so a later change in the listener's compact state does not reach
     * holders already created; when true the icon is 40dp, the separator is hidden and images use
     * radius 12f instead of 10f.
     */
    private val showSeparator: Boolean = listener.isCompact()

    private val titleView: TextView = itemView.findViewById(BrowserIds.headerTitle)
    private val arrowView: TextView = itemView.findViewById(BrowserIds.headerArrow)
    private val imageController: VKImageController<View>

    /**
     * Gates the click handler; it stays false until bind runs, so taps before the first bind are
     * ignored.
     */
    private var clickable = false

    init {
        val placeholderView: VKPlaceholderView = itemView.findViewById(BrowserIds.appIcon)
        if (showSeparator) {
            placeholderView.run {
                setWidth(Screen.dp(40))
                setHeight(Screen.dp(40))
            }
        }

        imageController = SuperappBridges.imageControllerFactory().factory().create(
            context = placeholderView.context
        )

        // Puts the controller's view inside the placeholder; the image loaded in bind is drawn
        // there.
        placeholderView.setContent(imageController.getView())

        itemView.onClick {
            if (clickable) listener.onHeaderClick()
        }

        // The default background has 8dp rounded corners; the non-clickable branch of bind sets
        // the same background again, because a recycled holder may still carry the selectable
        // background of an earlier item.
        itemView.background = BackgroundUtils.background(itemView.context, 0, cornerRadius = Screen.dpFloat(8f))

        if (showSeparator) {
            itemView.findViewById<View>(BrowserIds.separator).hide()
        }
    }

    fun bind(item: MenuModel.HeaderItem) {
        clickable = item.isClickable

        imageController.load(
            url = item.imageUrl,
            params = VKImageController.ImageParams(
                roundRadius = if (showSeparator) 12f else 10f
            )
        )

        titleView.text = item.title

        // Both branches set the arrow, the background and isClickable, so a recycled holder never
        // keeps the state of a previously bound item.
        if (item.isClickable) {
            arrowView.visibility = View.VISIBLE

            val outValue = TypedValue()
            // Resolves the theme attribute to a resource id; passing true follows references, so
            // resourceId names the final drawable, which then replaces the rounded background.
            itemView.context.theme.resolveAttribute(
                android.R.attr.selectableItemBackground,
                outValue, true
            )
            itemView.setBackgroundResource(outValue.resourceId)
            itemView.isClickable = true
        } else {
            arrowView.visibility = View.GONE
            itemView.background = BackgroundUtils.background(itemView.context, 0, cornerRadius = Screen.dpFloat(8f))
            itemView.isClickable = false
        }
    }
}
