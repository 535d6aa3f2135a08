/*
 * Shows one extra-action row in the menu. bind takes the action from the item, stores it in the
 * holder and draws its title, icon and tint from that action's own resources. The click handler
 * set in init reads the stored action when the tap happens, so taps before the first bind do
 * nothing and later taps report the most recently bound action. Compact mode, asked once at
 * construction, only adds 4dp of top padding.
 */
package com.vk.superapp.browser.internal.ui.menu.action

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.getColorCompat
import com.vk.core.extensions.onClick
import com.vk.core.extensions.setPaddingTop
import com.vk.core.util.Screen
import com.vk.superapp.browser.BrowserIds
import com.vk.superapp.browser.BrowserLayouts
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.utils.BackgroundUtils

internal class OtherActionViewHolder(
    private val listener: MenuActionListener,
    private val onboarding: OnboardingController,
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(inflater.inflate(BrowserLayouts.menuOtherActionItem, parent, false)) {

    private val titleView: TextView = itemView.findViewById(BrowserIds.title)
    private val iconView: ImageView = itemView.findViewById(BrowserIds.actionIcon)

    /**
     * Null until the first bind; taps are dropped while it is null.
     */
    private var action: OtherAction? = null

    init {
        itemView.onClick {
            // The field is read at click time, so a recycled holder reports its current action,
            // not the one from when init ran.
            action?.let(listener::onOtherActionClick)
        }
        itemView.background = BackgroundUtils.background(
            itemView.context,
            0,
            cornerRadius = Screen.dpFloat(8f)
        )
        if (listener.isCompact()) {
            itemView.setPaddingTop(Screen.dp(4))
        }
    }

    fun bind(actions: MenuModel.OtherActionsItem) = with(actions) {
        // Inside with(actions), this refers to the item, so this reads the item's action and not
        // the holder's field.
        val holderAction = this.action

        if (isExtended) {
            // The checks select nothing; the analytics bridge is fetched in every case
            if (holderAction == OtherAction.ALLOW_BADGES ||
                holderAction == OtherAction.DISALLOW_BADGES
            ) {
            }
            SuperappBridges.analytics()
            if (holderAction == OtherAction.ADD_TO_PROFILE ||
                holderAction == OtherAction.REMOVE_FROM_PROFILE
            ) {
            }
            SuperappBridges.analytics()
            if (holderAction == OtherAction.PIP_MODE) {
            }
            SuperappBridges.analytics()
        }

        // The label is needed to reach the holder's field, because the bare name resolves to the
        // item's property of the same name inside with.
        this@OtherActionViewHolder.action = holderAction

        titleView.setText(holderAction.titleText)
        iconView.setImageResource(holderAction.iconRes)
        // The tint is resolved through the view's context, so it takes the colour for the current
        // theme.
        iconView.setColorFilter(itemView.context.getColorCompat(holderAction.tintRes))
    }

    companion object
}
