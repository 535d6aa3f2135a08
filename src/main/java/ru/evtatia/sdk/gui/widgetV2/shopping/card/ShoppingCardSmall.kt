/*
 * Small shopping card view that inflates a layout with a title, a content image and an icon view
 * built in code, and shows either the icon or the image. The constructor inflates the layout, sets
 * the card background and ripple colors, then reads styled attributes. The icon view type
 * attribute picks which icon view class is built and added to the root; title, icon and image are
 * applied after that. The icon and image setters each hide the other view when given a drawable,
 * so the last non-null one assigned is the one shown. Measuring makes the card square.
 */
package ru.evtatia.sdk.gui.widgetV2.shopping.card

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import delegates.TextDelegate
import extensions.getDimenPixelSize
import utils.getDrawable as getDrawableCompat
import extensions.getThemeColor
import extensions.hide
import extensions.setForegroundRippleColor
import extensions.show
import gui.R
import ru.evtatia.sdk.gui.widgetV2.image.AbstractIconImageView
import ru.evtatia.sdk.gui.widgetV2.image.IconVectorPrimaryView
import ru.evtatia.sdk.gui.widgetV2.image.IconVectorView

public class ShoppingCardSmall @Suppress("WeakerAccess", "unused") @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ShoppingCardBaseSmall(context, attrs, defStyleAttr) {

    /**
     * Reads and writes of title go through TextDelegate, which is given a lambda that looks up the
     * title TextView.
     */
    private val titleDelegate = TextDelegate { titleTextView }

    /**
     * Set only by createIconView while attributes are read; the icon setter and imageContent both
     * depend on it already being set.
     */
    private lateinit var iconImageView: AbstractIconImageView

    public var title: CharSequence? by titleDelegate

    /**
     * Assigning a drawable shows the icon view and hides the content image; null hides only the
     * icon view.
     */
    public var icon: Drawable? = null
        set(value) {
            field = value
            imageIcon(value)
        }

    /**
     * Assigning a drawable shows the content image and hides the icon view; null hides only the
     * image view.
     */
    public var image: Drawable? = null
        set(value) {
            field = value
            imageContent(value)
        }

    init {
        View.inflate(context, R.layout.view_shopping_card_small, this)

        // card
        setCardBackgroundColor(getThemeColor(context, R.attr.colorCardBackground))
        setForegroundRippleColor(ContextCompat.getColor(context, R.color.color_ripple))

        // Attributes are read after inflation because applying them adds the icon view to the
        // inflated root and writes to inflated views; the array is recycled even if applying
        // throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.ShoppingCardSmall, defStyleAttr, 0).also { typedArray ->
            try {
                applyAttributes(typedArray)
            } finally {
                typedArray.recycle()
            }
        }
    }

    private fun applyAttributes(a: TypedArray) {
        // The icon view must exist before icon is assigned, and a missing attribute gives type 0,
        // PRIMARY. Icon is applied before image, so when both attributes are present the image
        // ends up shown and the icon hidden.
        createIconView(a.getInt(R.styleable.ShoppingCardSmall_iconViewType, 0))
        title = a.getString(R.styleable.ShoppingCardSmall_title)
        icon = getDrawableCompat(a, context, R.styleable.ShoppingCardSmall_icon)
        image = getDrawableCompat(a, context, R.styleable.ShoppingCardSmall_image)
    }

    private fun createIconView(iconType: Int) {
        // Type values are matched to enum ordinals: 0 builds a primary vector icon tinted with
        // icon_primary_tint, and 1 builds a plain vector icon.
        if(iconType == ShoppingCardSmallIconViewType.PRIMARY.ordinal) {
            iconImageView = IconVectorPrimaryView(context)
            iconImageView.setImageTintColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.icon_primary_tint)))
        }else if(iconType == ShoppingCardSmallIconViewType.VECTOR.ordinal) {
            iconImageView = IconVectorView(context)
        }
        root.addView(iconImageView)

        val size = getDimenPixelSize(R.dimen.shopping_card_small_icon_size)
        val padding = getDimenPixelSize(R.dimen.shopping_card_small_icon_margin)

        // The icon is a fixed square of shopping_card_small_icon_size with the same margin on all
        // sides, pinned to the top-start corner of the root.
        val paramsIcon = ConstraintLayout.LayoutParams(size, size)
        paramsIcon.setMargins(padding, padding, padding, padding)

        paramsIcon.startToStart = root.id
        paramsIcon.topToTop = root.id

        iconImageView.layoutParams = paramsIcon
        iconImageView.requestLayout()
    }

    private fun imageIcon(icon: Drawable?) {
        if(icon != null) {
            iconImageView.image = icon
            imageImageView.hide()
            iconImageView.show()
        }else{
            iconImageView.hide()
        }
    }

    private fun imageContent(image: Drawable?) {
        if(image != null) {
            imageImageView.setImageDrawable(image)
            iconImageView.hide()
            imageImageView.show()
        }else{
            imageImageView.hide()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is also passed for the height, so the card measures as tall as it is
        // wide; for example, an exact 120 px width gives a 120 px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Child views are looked up by id on each access and are not cached.
     */
    private val imageImageView: ImageView
        get() = requireViewById(R.id.shoppingCardSmallImage)

    private val root: ConstraintLayout
        get() = requireViewById(R.id.shoppingCardSmallRoot)

    private val titleTextView: TextView
        get() = requireViewById(R.id.shoppingCardSmallTitle)
}
