package ru.rustore.sdk.pay.internal

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A link in the given colour that calls onClick when tapped. */
internal class LinkClickableSpan(
    private val onClick: () -> Unit,
    private val color: Int,
) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
    }
}
