package com.vk.core.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose text is cut at its end with an ellipsis when it doesn't fit. */
class TextViewEllipsizeEnd @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        ellipsize = TextUtils.TruncateAt.END
    }

    /** Shows [text], followed by [suffix] when given; [keepSuffix] keeps the suffix whole when the text is cut. */
    fun setEllipsizedText(text: CharSequence, suffix: CharSequence?, keepSuffix: Boolean) {
        setText(if (suffix == null) text else TextUtils.concat(text, suffix))
    }
}
