/*
 * Base card view for a tip with a message and left and right icon containers. The constructor runs
 * inflateLayout, initViews and readAttributes in that order. Subclasses override these hooks and
 * must call super. Because the hooks run from the base constructor, overrides execute before the
 * subclass's own property initializers. Reading attributes sets the card and ripple colors, the
 * message text appearance, text and max lines, and the enabled state, which is passed on to the
 * message view.
 */
package ru.evtatia.sdk.gui.widgetV2.tip

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import extensions.getThemeColor
import extensions.setForegroundRippleColor as setRippleColor
import gui.R
import ru.evtatia.sdk.gui.widget.BaseCardView
import ru.evtatia.sdk.gui.widget.text.TextBodyView

public abstract class AbstractTipDoubleImageView @Suppress("WeakerAccess", "unused") constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
): BaseCardView(context, attrs, defStyleAttr) {

    /**
     * Views are resolved lazily on first use, so they are valid only after inflateLayout has added
     * the layout.
     */
    private val messageViewLazy = lazy { requireViewById<TextBodyView>(R.id.tipMessage) }

    private val leftIconContainerLazy = lazy { requireViewById<FrameLayout>(R.id.tipLeftIconContainer) }

    private val rightIconContainerLazy= lazy { requireViewById<FrameLayout>(R.id.tipRightIconContainer) }

    private val messageView: TextBodyView by messageViewLazy

    protected val leftIconContainer: FrameLayout by leftIconContainerLazy

    protected val rightIconContainer: FrameLayout by rightIconContainerLazy

    @get:StyleRes
    public val messageAppearance: Int = R.style.TipMessageTextAppearance

    public var message: CharSequence?
        get() = messageView.text
        set(value) {
            messageView.text = value
        }

    /**
     * Java callers see the setter as setBackground(int). The initializer does not run the setter,
     * and each assignment also resets the ripple to the default ripple color.
     */
    @get:ColorInt
    @set:JvmName("setBackground")
    public var backgroundColor: Int = getThemeColor(context, R.attr.colorCardBackground)
        set(value) {
            field = value

            setCardColors(value, ContextCompat.getColor(context, R.color.color_ripple))
        }

    /**
     * Order matters: the layout must exist before initViews adds to its containers, and attributes
     * are applied last because they write to those views.
     */
    init {
        inflateLayout()
        initViews()
        readAttributes(attrs, defStyleAttr)
    }

    private fun setCardColors(
        @ColorInt bg: Int,
        @ColorInt ripple: Int
    ) {
        setCardBackgroundColor(bg)
        setRippleColor(ripple)
    }

    @CallSuper
    protected open fun inflateLayout() {
        inflate(context, R.layout.view_tip_double_image, this)
    }

    @CallSuper
    protected open fun initViews() {
    }

    @CallSuper
    protected open fun readAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // Each styled attribute array is recycled right after it is used.
        context.theme.obtainStyledAttributes(attrs, R.styleable.TipDoubleImageView, defStyleAttr, 0).also { typedArray ->
            applyTypedArray(typedArray)
        }.recycle()

        context.theme.obtainStyledAttributes(attrs, R.styleable.MaxLines, defStyleAttr, 0).also {
            // When maxLines is absent it falls back to Integer.MAX_VALUE, which leaves the message
            // with no line limit.
            messageView.maxLines = it.getInt(R.styleable.MaxLines_android_maxLines, Integer.MAX_VALUE)
        }.recycle()
    }

    @CallSuper
    protected open fun applyTypedArray(a: TypedArray) {
        setCardColors(
            a.getColor(R.styleable.TipDoubleImageView_tipBackground, getThemeColor(context, R.attr.colorCardBackground)),
            a.getColor(R.styleable.TipDoubleImageView_tipRipple, ContextCompat.getColor(context, R.color.color_ripple))
        )

        // The text appearance is applied before the text, and setMessageAppearance ignores a
        // resource id of 0.
        setMessageAppearance(a.getResourceId(R.styleable.TipDoubleImageView_messageAppearance, 0))

        message = a.getString(R.styleable.TipDoubleImageView_message)

        // This goes through the setEnabled override, so the message view and any subclass children
        // receive the enabled state.
        isEnabled = a.getBoolean(R.styleable.TipDoubleImageView_enabled, true)
    }

    @CallSuper
    public override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        messageView.isEnabled = enabled
    }

    /**
     * Replaces any earlier listener on the container; the lambda is wrapped so the clicked view is
     * not passed to it.
     */
    public fun setLeftIconClickListener(listener: () -> Unit) {
        leftIconContainer.setOnClickListener { listener() }
    }

    public fun setMessageAppearance(@StyleRes value: Int) {
        if (value != 0) {
            TextViewCompat.setTextAppearance(messageView, value)
        }
    }

    public fun setRightIconClickListener(listener: () -> Unit) {
        rightIconContainer.setOnClickListener { listener() }
    }
}
