package com.vk.auth.terms

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.vk.auth.common.R

/**
 * Writes the legal notes into [textView]: pressing the button named [buttonText] accepts the terms
 * and the privacy policy, each a link to [callbacks] (underlined when [underline], in [linkColor] if given).
 */
class TermsControllerNew(
    private val callbacks: TermsCallbacks,
    private val textView: TextView,
    buttonText: String,
    private val underline: Boolean = true,
    private val linkColor: Int? = null
) {
    init {
        textView.movementMethod = LinkMovementMethod.getInstance()
        setActionButtonText(buttonText)
    }

    /** Names the button [buttonText] in the notes. */
    fun setActionButtonText(buttonText: String) {
        val context = textView.context
        val terms = context.getString(R.string.vk_terms_service)
        val privacy = context.getString(R.string.vk_terms_privacy)
        val text = SpannableStringBuilder(context.getString(R.string.vk_terms_notes, buttonText, terms, privacy))
        text.link(terms, callbacks::onTermsClick)
        text.link(privacy, callbacks::onPrivacyClick)
        textView.text = text
    }

    private fun SpannableStringBuilder.link(part: String, onClick: () -> Unit) {
        val start = lastIndexOf(part)
        if (start < 0) return
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                linkColor?.let { ds.color = it }
                ds.isUnderlineText = underline
            }
        }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Lets go of the notes' view: its links no longer answer. */
    fun destroy() {
        textView.text = null
        textView.movementMethod = null
    }
}
