package com.vk.superapp.core.extensions

import android.widget.TextView

/**
 * Changes the text with a fade: the old text fades out, the new one ([text]) fades in, after [startDelay] ms.
 * The same text is left as it is.
 */
fun TextView.setTextAnimated(text: String?, startDelay: Long = 0L) {
    if (this.text?.toString().orEmpty() == text.orEmpty()) {
        animate().cancel()
        animate().alpha(1f).setStartDelay(0L).setDuration(FADE_MS).start()
        return
    }
    animate().cancel()
    animate().alpha(0f).setStartDelay(startDelay).setDuration(FADE_MS).withEndAction {
        this.text = text
        animate().alpha(1f).setStartDelay(0L).setDuration(FADE_MS).start()
    }.start()
}

private const val FADE_MS = 150L
