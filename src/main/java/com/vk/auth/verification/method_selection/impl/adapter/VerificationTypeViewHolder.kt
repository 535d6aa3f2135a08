/*
 * Inflates one row of the verification method list and fills it from a VerificationType. Each bind
 * resets the row, then either enables it with the type's info text or, while its duration is
 * non-zero, keeps it disabled and shows a countdown. Taps forward the type to the listener.
 */
package com.vk.auth.verification.method_selection.impl.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.common.AuthStrings
import com.vk.auth.verification.method_selection.api.VerificationMethodApi.VerificationType
import com.vk.auth.verification.method_selection.api.VerificationTypeListener
import com.vk.auth.verification.otp.method_selector.data.toSelectorType
import com.vk.core.formatters.DurationFormatter
import com.vk.core.util.lazy
import java.util.concurrent.TimeUnit

class VerificationTypeViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(AuthLayouts.methodSelectorTypeItem, parent, false)
) {

    private val imageView: ImageView = itemView.findViewById(AuthIds.methodSelectorTypeImage)
    private val titleView: TextView = itemView.findViewById(AuthIds.methodSelectorTypeTitle)
    private val infoView: TextView = itemView.findViewById(AuthIds.methodSelectorTypeInfo)
    private val layoutView: View = itemView.findViewById(AuthIds.methodSelectorTypeLayout)
    /**
     * Built on first use only, so rows that never show a countdown never create the formatter.
     */
    private val durationFormatter = lazy { DurationFormatter(itemView.context) }

    fun bind(type: VerificationType, listener: VerificationTypeListener?) {
        // Reset first because view holders are reused, and only the zero-duration branch turns the
        // row back on.
        layoutView.isEnabled = false
        imageView.setImageResource(type.imageRes)
        titleView.text = type.title
        layoutView.setOnClickListener { onTypeClicked(listener, type, it) }
        val duration = type.duration
        when (duration) {
            // Zero seconds left means the method can be picked now.
            0L -> {
                layoutView.isEnabled = true
                infoView.text = type.info
                infoView.contentDescription = type.contentDescription
            }
            else -> {
                // A running timer keeps the item disabled and shows the remaining time
                val minutes = TimeUnit.SECONDS.toMinutes(duration)
                // Seconds past the whole minutes: for 125 seconds this gives 5, while minutes
                // gives 2.
                val seconds = duration % 60
                infoView.text = itemView.context.getString(AuthStrings.methodSelectorTypeTimer, minutes, seconds)

                // Spoken text for accessibility services, built from the full duration rather than
                // the split minutes and seconds.
                val timeForTalkback = durationFormatter.value.format(duration.toInt())
                val str = itemView.context.getString(AuthStrings.methodSelectorTypeTimerTalkback, timeForTalkback)
                infoView.contentDescription = str
            }
        }
    }

    private fun onTypeClicked(listener: VerificationTypeListener?, type: VerificationType, view: View) {
        // With no listener the tap does nothing, and the type is converted to its selector form
        // before it is delivered.
        listener?.onTypeSelected(type.toSelectorType())
    }
}
