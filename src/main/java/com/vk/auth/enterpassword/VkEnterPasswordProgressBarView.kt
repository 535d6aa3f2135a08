/*
 * Label above a progress bar, inflated from a layout into this vertical LinearLayout. bind sets
 * the text, the animated progress and one color used for both the text and the bar tint.
 */
package com.vk.auth.enterpassword

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.superapp.utils.styledContext

open class VkEnterPasswordProgressBarView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(styledContext(ctx), attrs, defStyleAttr, 0) {

    companion object {
        private const val ANIMATION_DURATION = 250L
    }

    private val textView: TextView
    private val progressBar: ProgressBar

    private var currentProgress: Int = 0

    init {
        val rootView = LayoutInflater.from(context)
            .inflate(AuthLayouts.enter_password_progress_bar, this, true)

        orientation = VERTICAL

        textView = rootView.findViewById(AuthIds.text)
        progressBar = rootView.findViewById(AuthIds.progress)

        // Starts the tracked progress at 0, so the first real value animates up from zero.
        setProgress(0)
    }

    fun bind(text: CharSequence, progress: Int, @ColorInt color: Int) {
        setText(text)
        setProgress(progress)
        setTextColor(color)
        progressBar.progressTintList = ColorStateList.valueOf(color)
    }

    /**
     * The target is stored as soon as the animation starts, so a call made while an animation is
     * still running starts from the previous target, not from the value on screen.
     */
    fun setProgress(progress: Int) {
        ObjectAnimator.ofInt(progressBar, "progress", currentProgress, progress)
            .setDuration(ANIMATION_DURATION)
            .start()
        currentProgress = progress
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    fun setTextColor(@ColorInt color: Int) {
        textView.setTextColor(color)
    }

}
