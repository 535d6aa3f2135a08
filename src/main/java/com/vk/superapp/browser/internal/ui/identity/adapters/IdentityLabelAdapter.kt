/*
 * Lists identity labels as checkable rows, followed by extra rows for a custom label, and hands
 * the tapped label to selectLabel. Item count, binding and click handling all split rows by
 * comparing the position with labels.size, so every row past the given labels is a custom slot.
 * Tapping any of those rows reports a new label with id 0 and a blank name.
 */
package com.vk.superapp.browser.internal.ui.identity.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.onClick
import com.vk.palette.PaletteHelper
import com.vk.superapp.api.dto.identity.WebIdentityLabel
import com.vk.superapp.browser.R
import com.vk.superapp.browser.internal.ui.identity.views.CheckedTextView

internal class IdentityLabelAdapter(
    private val labels: List<WebIdentityLabel>,
    private val selectLabel: (WebIdentityLabel) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var hasCustomLabel: Boolean = false
    private var customLabel: WebIdentityLabel? = null

    val customLabelName: WebIdentityLabel? get() = customLabel

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelHolder {
        return LabelHolder(CheckedTextView(parent.context))
    }

    /**
     * One extra row is always added for the placeholder, and a second one when a non-blank custom
     * label exists: three labels give 4 or 5 rows.
     */
    override fun getItemCount(): Int = if (hasCustomLabel()) labels.size + 2 else labels.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LabelHolder) {
            when {
                // The branch order matters: the custom label takes the first slot after the given
                // labels, which pushes the placeholder to the next slot.
                hasCustomLabel() && position == labels.size -> holder.bind(customLabel!!)
                position >= labels.size -> holder.showPlaceholder()
                labels.size > position -> holder.bind(labels[position])
            }
        }
    }

    /**
     * A missing or blank custom label counts as none even when the flag is set.
     */
    private fun hasCustomLabel(): Boolean = hasCustomLabel && customLabel != null && !customLabel!!.name.isBlank()

    inner class LabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                if (adapterPosition >= labels.size) {
                    selectLabel(WebIdentityLabel(0, ""))
                } else {
                    selectLabel(labels[adapterPosition])
                }
            }
        }

        // The placeholder gets a transparent background and the placeholder text colour, unlike
        // the label background that bind sets.
        fun showPlaceholder() {
            (itemView as CheckedTextView).apply {
                setText(R.string.identity_label_custom)
                setBackgroundColor(Color.TRANSPARENT)
                setTextColor(ContextCompat.getColor(context, R.color.label_placeholder_text))
            }
        }

        fun bind(label: WebIdentityLabel) {
            (itemView as CheckedTextView).apply {
                setTextAndChecked(label.name, label == customLabelName)
                PaletteHelper.applyColorAttr(this, R.attr.identity_label_text)
                setBackgroundResource(R.drawable.identity_label_background)
            }
        }
    }
}
