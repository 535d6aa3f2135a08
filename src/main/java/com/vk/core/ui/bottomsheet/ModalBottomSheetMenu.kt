/*
 * Base for a bottom sheet that shows a menu of RationaleRequest items: subclasses supply the items
 * and the click handling, and createMenu builds an adapter, fills it and shows a ModalBottomSheet
 * with separate items. The companion's createAdapter binds each row's title and icon, colors
 * checked items with the accent color, and sends row clicks to onAction and icon clicks to
 * onIconClick. A row click runs onItemClick and then dismisses the sheet after a short delay. The
 * adapter and the shown sheet are kept in fields so that updateItems and dismiss can reach them
 * later.
 */
package com.vk.core.ui.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.vk.core.extensions.clickDelayed
import com.vk.core.extensions.gone
import com.vk.core.extensions.resolveColor
import com.vk.core.extensions.visible
import com.vk.core.ui.LayoutRes
import com.vk.core.ui.ViewIds
import com.vk.core.ui.adapter.ModalAdapter
import com.vk.core.ui.adapter.ModalItemAdapter
import com.vk.core.ui.adapter.ModalItemViewHolder
import com.vk.core.ui.bottomsheet.BottomSheetTracking.Tracker
import com.vk.core.ui.bottomsheet.contract.OnClosedListener
import com.vk.core.ui.design.palette.DesignColors
import com.vk.core.ui.ext.findView

/**
 * Class for create & show ModalBottomSheet menu in one method. The menu is built with
 * - [ModalBottomSheet.Builder] and
 *      `.setAdapter(adapter, hasSeparateItems = true)`
 *
 * @param tracker is passed to [ModalBottomSheet.Builder].
 */
abstract class ModalBottomSheetMenu @JvmOverloads constructor(open val tracker: Tracker? = null) {

    companion object {
        fun createAdapter(
            context: Context,
            onAction: (View, RationaleRequest) -> Unit,
            onIconClick: ((View) -> Unit)?,
            iconColor: Int,
            textColor: Int
        ): ModalAdapter<RationaleRequest> {
            // Resolved once per adapter and reused for every row it binds.
            val accentTextColor = context.resolveColor(DesignColors.accent)
            return ModalAdapter.Builder<RationaleRequest>()
                .setLayout(LayoutRes.modalMenuItem, LayoutInflater.from(context))
                .setItemBinder(object : ModalItemAdapter<RationaleRequest>() {
                    override fun createHolder(itemView: View): ModalItemViewHolder {
                        val title = itemView.findView<TextView>(ViewIds.title).also { title ->
                            title.setTextColor(textColor)
                        }
                        val icon = itemView.findView<ImageView>(ViewIds.icon).also { icon ->
                            icon.visible()
                        }
                        // The badge is hidden here and bindHolder never changes it, so it stays
                        // hidden on every row.
                        val badge = itemView.findView<View>(ViewIds.badge).also { badge ->
                            badge.gone()
                        }
                        return ModalItemViewHolder().apply {
                            setViews(arrayOf(title, icon, badge))
                        }
                    }

                    override fun bindHolder(referrer: ModalItemViewHolder, item: RationaleRequest, component: Int) {
                        val title = referrer.getView<TextView>(ViewIds.title).apply {
                            text = item.title(context)

                            // The title gets the accent color only for a checked item with no icon
                            // (iconRes 0). A checked item that has an icon keeps textColor on its
                            // title and shows the check through the accent tint on the icon
                            // instead.
                            val checkedIconColor =
                                if (item.iconRes() == 0 && item.isChecked) accentTextColor
                                else textColor
                            setTextColor(checkedIconColor)
                        }
                        val icon = referrer.getView<ImageView>(ViewIds.icon).apply {
                            setImageResource(item.iconRes())

                            if (item.isChecked) {
                                setColorFilter(accentTextColor)
                            } else {
                                setColorFilter(iconColor)
                            }

                            // Hides only the icon; the title still shows for hidden items.
                            if (item.isHidden) {
                                gone()
                            } else {
                                visible()
                            }

                            if (item.hasAction) {
                                // onIconClick may be null, and then the click does nothing.
                                clickDelayed { onIconClick?.invoke(this) }
                            }
                        }
                    }
                })
                .setClickListener(object : ModalAdapter.ItemClickListener<RationaleRequest> {
                    override fun onClick(view: View, item: RationaleRequest, component: Int) {
                        onAction(view, item)
                    }
                })
                .build()
        }
    }

    private var sheet: ModalBottomSheet? = null
    private var adapter: ModalAdapter<RationaleRequest>? = null

    fun createMenu(
        context: Context,
        tag: String,
        @ColorInt iconColor: Int = context.resolveColor(DesignColors.iconTint),
        @ColorInt textColor: Int = context.resolveColor(DesignColors.textPrimary),
        themeId: Int = 0
    ): ModalBottomSheet {
        // Icon clicks go to performOnboarding with the clicked icon view.
        val adapter =
            createAdapter(
                context,
                { view, model ->
                    onItemClick(view.context, model)
                    // The sheet closes after config_shortAnimTime milliseconds instead of at once,
                    // and only after onItemClick has returned.
                    view.postDelayed(
                        { dismiss() },
                        context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                    )
                },
                {
                    performOnboarding(it)
                },
                iconColor,
                textColor
            )
        // This must be stored before updateItems runs, because updateItems reads the field; in the
        // other order the new adapter would stay empty.
        this.adapter = adapter

        updateItems()

        return ModalBottomSheet.Builder(context, tracker)
            .setOnDismissListener { dialogInterface ->
                onDismiss(dialogInterface)
            }
            .apply {
                // A themeId of 0 means no override, so the builder keeps its default theme.
                if (themeId != 0) {
                    this.setTheme(themeId)
                }
            }
            .setAdapter(adapter, hasSeparateItems = true)
            .setOnClosedListener(object : OnClosedListener {
                override fun onClose(bottomSheet: ModalBottomSheet) {
                    onClosed()
                }
            })
            .apply {
                // Runs after all default settings, so a subclass override can change any of them
                // before show.
                configureBuilder(this)
            }
            .show(tag)
            .also {
                // Kept so that dismiss can close this sheet later.
                sheet = it
            }
    }

    protected open fun configureBuilder(builder: ModalBottomSheet.Builder) {}

    /**
     * Does nothing when no sheet is held. Clearing the field makes a second call a no-op.
     */
    fun dismiss() {
        sheet?.dismiss()
        sheet = null
    }

    /**
     * Before createMenu has run, the adapter is null and nothing happens.
     */
    protected fun updateItems() {
        adapter?.setItems(getItems())
    }

    abstract fun getItems(): List<RationaleRequest>

    abstract fun onItemClick(context: Context, item: RationaleRequest)

    open fun performOnboarding(view: View) {}

    protected open fun onDismissed() {}

    open fun onClosed() {}

    /**
     * Called from the sheet's dismiss listener. The reference is cleared before the subclass hook
     * runs.
     */
    private fun onDismiss(dialog: DialogInterface) {
        sheet = null
        onDismissed()
    }
}
