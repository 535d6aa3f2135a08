package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.auth.common.AuthStrings

/**
 * The password field (its child in the layout) with the "forgot password" link below it.
 */
class VkAuthPasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val restoreView = TextView(context).apply {
        setText(AuthStrings.forget_password)
        visibility = GONE
    }

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(restoreView)
    }

    /** [listener] runs on the link, shown only when [showRestore]. */
    fun setRestoreClickListener(listener: () -> Unit, showRestore: Boolean) {
        restoreView.setOnClickListener { listener() }
        restoreView.visibility = if (showRestore) VISIBLE else GONE
    }

    // The field's background tells a wrong password from a plain one.
    fun setPasswordBackgroundId(backgroundId: Int?) {
        getChildAt(0)?.setBackgroundResource(backgroundId ?: 0)
    }

    // The ask-password screen's field: its password, its visibility, and the end link's action
    private val passwordField: android.widget.EditText? get() = getChildAt(0) as? android.widget.EditText

    fun getPassword(): String = passwordField?.text?.toString().orEmpty()

    fun togglePasswordVisibility() {
        val field = passwordField ?: return
        val hidden = field.transformationMethod is android.text.method.PasswordTransformationMethod
        field.transformationMethod = if (hidden) null else android.text.method.PasswordTransformationMethod.getInstance()
    }

    fun setEndIconClickListener(listener: () -> Unit, showEndIcon: Boolean) = setRestoreClickListener(listener, showEndIcon)
}
