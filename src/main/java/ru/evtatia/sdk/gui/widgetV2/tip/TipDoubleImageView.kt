/*
 * Concrete tip card that places an icon image view in each of the base class's left and right
 * containers. The image views are created and added during initViews, before attributes are read,
 * so the leftIcon and rightIcon attributes and the enabled state can be applied to them. Each icon
 * property shows its container only when a drawable is present.
 */
package ru.evtatia.sdk.gui.widgetV2.tip

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.CallSuper
import utils.setVisible
import gui.R
import ru.evtatia.sdk.gui.widgetV2.image.AbstractIconImageView
import ru.evtatia.sdk.gui.widgetV2.image.IconImageView

/**
 * Tip double icons view
 */
@Suppress("unused")
public open class TipDoubleImageView @Suppress("WeakerAccess") @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): AbstractTipDoubleImageView(context, attrs, defStyleAttr) {

    /**
     * Initialized in initViews, which the base constructor calls before readAttributes.
     */
    private lateinit var leftImageView: AbstractIconImageView

    private lateinit var rightImageView: AbstractIconImageView

    public var leftIcon: Drawable?
        get() = leftImageView.image
        set(value) {
            // A null drawable hides the whole container, not just the image inside it.
            leftIconContainer.setVisible(value != null)
            leftImageView.image = value
        }

    public var rightIcon: Drawable?
        get() = rightImageView.image
        set(value) {
            rightIconContainer.setVisible(value != null)
            rightImageView.image = value
        }

    override fun initViews() {
        super.initViews()
        leftImageView = createLeftImageView()
        rightImageView = createRightImageView()
        leftIconContainer.addView(leftImageView)
        rightIconContainer.addView(rightImageView)
    }

    /**
     * Subclasses can return a different icon view type; the result is added to the left container.
     */
    @CallSuper
    protected open fun createLeftImageView(): AbstractIconImageView =
        IconImageView(context)

    @CallSuper
    protected open fun createRightImageView(): AbstractIconImageView =
        IconImageView(context)

    override fun applyTypedArray(a: TypedArray) {
        // getDrawable returns null for an absent attribute, which hides that container. The icons
        // are set before the base attributes, which include the enabled state.
        leftIcon = a.getDrawable(R.styleable.TipDoubleImageView_leftIcon)
        rightIcon = a.getDrawable(R.styleable.TipDoubleImageView_rightIcon)
        super.applyTypedArray(a)
    }

    @CallSuper
    public override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // The enabled state reaches both icon views as well as the message view handled by the
        // base class.
        leftImageView.isEnabled = enabled
        rightImageView.isEnabled = enabled
    }
}
