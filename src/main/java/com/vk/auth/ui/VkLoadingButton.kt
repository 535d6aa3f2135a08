/*
 * Greys the button out and swaps its text for an ellipsis while loading, then puts the saved label
 * back.
 */
package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button that, while it loads, takes no taps and says so. */
class VkLoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    private var label: CharSequence? = null

    var isLoading = false
        private set

    fun setLoading(loading: Boolean) {
        // A repeated call returns early, so the ellipsis never overwrites the saved label.
        if (loading == isLoading) return
        isLoading = loading
        isEnabled = !loading
        if (loading) {
            label = text
            text = "…"
        } else {
            text = label
        }
    }
}
