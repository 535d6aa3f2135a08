package com.vk.auth.terms

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.vk.auth.common.R

/**
 * Shows in [textView] the legal notes of the button [buttonText]: the terms and the privacy policy,
 * each a link to [callbacks].
 */
class TermsControllerNew(
    private val callbacks: TermsCallbacks,
    private val textView: TextView,
    buttonText: String
) {
    init {
        val context = textView.context
        val terms = context.getString(R.string.vk_auth_terms)
        val privacy = context.getString(R.string.vk_auth_privacy)
        val text = SpannableStringBuilder(context.getString(R.string.vk_auth_legal_notes, buttonText, terms, privacy))
        text.link(terms) { callbacks.onTermsClick() }
        text.link(privacy) { callbacks.onPrivacyClick() }
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun SpannableStringBuilder.link(part: String, onClick: () -> Unit) {
        val start = lastIndexOf(part)
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Lets go of the notes' view: its links no longer answer. */
    fun destroy() {
        textView.text = null
        textView.movementMethod = null
    }
}
