package ru.rustore.sdk.pay.internal.presentation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch

/** The pay screens' switch; the listener hears each change of its checked state. */
internal class SdkPaySwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Switch(context, attrs) {

    fun setListener(listener: ((Boolean) -> Unit)?) {
        setOnCheckedChangeListener(listener?.let { onChange -> OnCheckedChangeListener { _, checked -> onChange(checked) } })
    }
}
