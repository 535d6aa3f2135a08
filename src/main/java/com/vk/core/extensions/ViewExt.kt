package com.vk.core.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

fun View.isGone(): Boolean = visibility == View.GONE

fun View.setGone() {
    visibility = View.GONE
}

fun View.gone() = setGone()

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.setVisible() = visible()

fun View.show() = visible()

fun View.makeVisible() = visible()

fun View.hide() = setGone()

fun View.makeGone() = setGone()

fun View.toGone() = setGone()

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

/**
 * Shows the view when [isShown] holds, else hides it (gone).
 */
fun View.showIf(isShown: Boolean) = if (isShown) visible() else setGone()

/**
 * Sets [text] and shows the view, or hides it when the text is null or empty.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    showIf(!text.isNullOrEmpty())
}

fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)

fun View.setOnClick(action: (View) -> Unit) = setOnClickListener(action)

/**
 * Sets the top margin when the view's layout params have margins.
 */
fun View.setTopMargin(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    layoutParams = params
}

/**
 * Runs [action] once, the next time the view is detached from its window.
 */
fun View.doOnDetach(action: (View) -> Unit) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) = Unit

        override fun onViewDetachedFromWindow(view: View) {
            view.removeOnAttachStateChangeListener(this)
            action(view)
        }
    })
}

/**
 * Sets the click listener and ignores clicks that come within [delayMs] of the last handled one.
 */
fun View.clickDelayed(delayMs: Long = 400L, action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = android.os.SystemClock.uptimeMillis()
        if (lastClick == 0L || now - lastClick >= delayMs) {
            lastClick = now
            action(it)
        }
    }
}

/** The text cut with an ellipsis after it. */
fun String.withEllipsis(): String = this + "…"

fun View.setWidth(width: Int) {
    layoutParams = layoutParams?.apply { this.width = width } ?: android.view.ViewGroup.LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
}

fun View.setHeight(height: Int) {
    layoutParams = layoutParams?.apply { this.height = height } ?: android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, height)
}

fun View.setPaddingTop(top: Int) = setPadding(paddingLeft, top, paddingRight, paddingBottom)

/** A separator that is not shown. */
fun View.hideSeparator() = setGone()

// The name the confirmation sheet uses
fun View.setMarginTop(margin: Int) = setTopMargin(margin)

// A click runs [action] (the discount sheet's buttons).
fun View.setOnClickAction(action: (View) -> Unit) = setOnClickListener(action)

// [action] hears each change of the text from now on.
fun android.widget.EditText.observeText(action: (CharSequence) -> Unit) {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: android.text.Editable) = action(s)
    })
}

// The click listener under the name the passkey screen uses
fun View.setClickListener(action: (View) -> Unit) = setOnClickListener(action)
