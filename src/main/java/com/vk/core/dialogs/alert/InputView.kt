/*
 * A vertical dialog body inflated from a layout resource, with a title, a message, a text input
 * and three button views that are looked up once in init. Before each measure pass, it hides a
 * blank title or message and sets the input's top margin to suit the text left above it.
 */
package com.vk.core.dialogs.alert

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.extensions.isGone
import com.vk.core.extensions.setGone
import com.vk.core.extensions.setTopMargin
import com.vk.core.ui.LayoutRes
import com.vk.core.ui.ViewIds
import com.vk.core.util.Screen

class InputView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr) {
    val tvTitle: TextView
    val tvMessage: TextView
    val etInput: EditText
    val buttonOk: TextView
    val positiveBtn: TextView
    val negativeBtn: TextView

    init {
        orientation = VERTICAL
        View.inflate(context, LayoutRes.input_view, this)

        // Вьюхи
        tvTitle = this.findViewById(ViewIds.title)
        tvMessage = this.findViewById(ViewIds.message)
        etInput = this.findViewById(ViewIds.input_text)
        buttonOk = this.findViewById(ViewIds.ok_button)
        positiveBtn = this.findViewById(ViewIds.tv_positive_btn)
        negativeBtn = this.findViewById(ViewIds.tv_negative_btn)
    }

    /**
     * This runs before children are measured, so a view hidden here takes no space in this pass.
     * Margin cases: a shown message gives the input a 16dp top margin, and a hidden title and
     * message give 0. A shown title with a hidden message leaves the margin as it was.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val description = tvMessage.text.isNullOrBlank()
        if (description) {
            tvMessage.setGone()
        }
        val title = tvTitle.text.isNullOrBlank()
        if (title) {
            tvTitle.setGone()
        }
        if (!tvMessage.isGone()) {
            etInput.setTopMargin(Screen.dp(16))
        } else if (tvTitle.isGone() && tvMessage.isGone()) {
            etInput.setTopMargin(0)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
