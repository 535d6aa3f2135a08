package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.auth.common.AuthStrings

/**
 * Says that the login or password was wrong, with a button that starts the account's restore.
 * Hidden until the screen shows it.
 */
class VkAuthIncorrectLoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val resetButton = Button(context).apply { setText(AuthStrings.incorrect_login_reset) }

    init {
        orientation = VERTICAL
        visibility = GONE
        addView(TextView(context).apply { setText(AuthStrings.incorrect_login_message) })
        addView(resetButton)
    }

    fun setResetClickListener(listener: () -> Unit) {
        resetButton.setOnClickListener { listener() }
    }
}
