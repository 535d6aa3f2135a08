package com.vk.superapp.ui.shimmer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

/** How a shimmer looks: a highlight band of [highlightColor] sweeping over [baseColor]. */
class Shimmer private constructor(val baseColor: Int, val highlightColor: Int, val intensity: Float) {

    /** Whether a layout given this shimmer starts it at once. */
    var autoStart = false
        private set

    open class Builder {
        private var autoStart = false
        private var highlightAlpha = 1f
        private var baseAlpha = 1f
        private var baseColor = Color.LTGRAY
        private var highlightColor = Color.WHITE
        private var intensity = 0f

        fun setBaseAlpha(alpha: Float) = apply { baseAlpha = alpha }
        fun setBaseColor(color: Int) = apply { baseColor = color }
        fun setHighlightColor(color: Int) = apply { highlightColor = color }
        fun setIntensity(intensity: Float) = apply { this.intensity = intensity }

        fun setAutoStart(autoStart: Boolean) = apply { this.autoStart = autoStart }
        fun setHighlightAlpha(alpha: Float) = apply { highlightAlpha = alpha }

        fun build() = Shimmer(Color.argb((baseAlpha * 255).toInt(), Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor)),
            Color.argb((highlightAlpha * Color.alpha(highlightColor)).toInt(), Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor)),
            intensity).also { it.autoStart = autoStart }
    }

    /** The builder of a shimmer drawn in its own colours, as the sheets name it. */
    class ColorBuilder : Builder()
}

/** A layout that draws a [Shimmer] over its children while it runs. */
class ShimmerFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var shimmer = Shimmer.Builder().build()
    private val paint = Paint()
    private val animator = ValueAnimator.ofFloat(-1f, 1f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { invalidate() }
    }

    init {
        setWillNotDraw(false)
    }

    fun setShimmer(shimmer: Shimmer) {
        this.shimmer = shimmer
        if (shimmer.autoStart) startShimmer()
        invalidate()
    }

    fun startShimmer() {
        if (!animator.isStarted) animator.start()
    }

    fun stopShimmer() {
        animator.cancel()
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!animator.isStarted || width == 0) return
        val offset = (animator.animatedValue as Float) * width
        paint.shader = LinearGradient(offset, 0f, offset + width, 0f,
            intArrayOf(shimmer.baseColor, shimmer.highlightColor, shimmer.baseColor), null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
