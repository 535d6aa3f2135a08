/*
 * View helpers for the payment screens. One shows a long error snackbar with the SDK background,
 * an error icon and white text. The other turns a substring of a TextView's text into a clickable
 * link in the accent color.
 */
package ru.rustore.sdk.pay.internal

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import ru.rustore.sdk.pay.R

internal fun View.showErrorSnackbar(errorMessage: String) {
    Snackbar.make(this, errorMessage, Snackbar.LENGTH_LONG).apply {
        // Anchors the snackbar to the view it was raised from, so it appears above that view.
        anchorView = this@showErrorSnackbar
        view.background =
            ContextCompat.getDrawable(view.context, R.drawable.sdk_pay_bg_snack_bar)
        // Looks up Material's snackbar text view to add the error icon and its padding beside the
        // message.
        view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            .apply {
                compoundDrawablePadding =
                    this@showErrorSnackbar.resources.getDimensionPixelOffset(R.dimen.sdk_pay_spacer_xs)
            }
            .apply {
                setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.sdk_pay_ic_snackbar_error,
                    0,
                    0,
                    0
                )
                setTextColor(Color.WHITE)
            }
    }.show()
}

internal fun TextView.setClickableLink(
    fullText: String,
    linkText: String,
    onClick: () -> Unit
) {
    val spannableString = SpannableString(fullText)
    val linkColor = ContextCompat.getColor(
        context,
        ThemeColors.resolve(context, R.attr.sdk_pay_text_accent, R.color.sdk_pay_text_accent_light)
    )
    spannableString.applyLinkSpan(fullText, linkText, linkColor, onClick)
    text = spannableString
    // LinkMovementMethod lets taps on the span reach its click handler.
    movementMethod = LinkMovementMethod.getInstance()
}

internal fun SpannableString.applyLinkSpan(
    fullText: String,
    linkText: String,
    color: Int,
    onClick: () -> Unit
) {
    // Only the first occurrence is linked: for linkText "terms" in "terms and terms", the span
    // covers 0 to 5. If linkText is absent, the text stays plain.
    val start = fullText.indexOf(linkText)
    if (start < 0) return
    val end = start + linkText.length
    setSpan(LinkClickableSpan(onClick, color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}
