package com.vk.auth.verification.base.ui

import android.widget.EditText

/** One input cell of a code: its [view], the error highlight, the focus, its text and whether it takes input. */
interface CheckEditText {
    val view: EditText

    fun setHighlighted(highlighted: Boolean)

    fun requestEditFocus(): Boolean

    fun hasText(): Boolean

    fun takeFocus(): Boolean

    fun setText(text: String)

    fun setEnabled(enabled: Boolean)
}
