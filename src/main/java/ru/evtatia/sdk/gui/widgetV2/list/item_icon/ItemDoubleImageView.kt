/*
 * Lays out a list row with a title, an optional subtitle and two icon slots, each holding an image
 * view that can carry a badge and a notify badge. Construction runs inflateLayout, then
 * setupImageViews, then readAttributes. This order matters because the lazy container and text
 * lookups need the inflated layout, and the attribute setters need both image views. Image
 * properties forward to those views, and setting an image to null hides its container. Subclasses
 * can swap the layout or the image view classes by overriding the protected setup methods and the
 * factories, all of which run during this constructor.
 */
package ru.evtatia.sdk.gui.widgetV2.list.item_icon

import res.R
import utils.getDrawable
import utils.setTextOrHide
import utils.setVisible
import delegates.AppearanceDelegate
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import ru.evtatia.sdk.gui.widget.text.TextBodyView
import ru.evtatia.sdk.gui.widget.text.TextCaption1View
import ru.evtatia.sdk.gui.widgetV2.image.AbstractIconImageView
import ru.evtatia.sdk.gui.widgetV2.image.IconImageRoundView
import ru.evtatia.sdk.gui.widgetV2.image.SmallIconImageView

open class ItemDoubleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Created by setupImageViews in the constructor; every image, badge and tint property, and
     * both click-listener methods, forward to these.
     */
    private lateinit var leftImageView: AbstractIconImageView
    private lateinit var rightImageView: AbstractIconImageView

    /**
     * Resolved on first access, which must come after inflateLayout; requireViewById throws if the
     * layout lacks the id.
     */
    protected val leftIconContainer: FrameLayout by lazy { requireViewById<FrameLayout>(R.id.left_icon_container) }
    protected val rightIconContainer: FrameLayout by lazy { requireViewById<FrameLayout>(R.id.right_icon_container) }
    private val titleView: TextBodyView by lazy { requireViewById<TextBodyView>(R.id.title) }
    private val subTitleView: TextCaption1View by lazy { requireViewById<TextCaption1View>(R.id.subtitle) }

    /**
     * Appearance for the title.
     */
    open var titleAppearance by AppearanceDelegate { titleView }

    /**
     * Appearance for the subtitle.
     */
    open var subtitleAppearance by AppearanceDelegate { subTitleView }

    /**
     * Maximum number of lines.
     */
    var titleMaxLines: Int = 2
        set(maxLines) {
            // Zero or a negative value means no limit: 0 gives Integer.MAX_VALUE lines, while the
            // stored field still reads 0.
            titleView.maxLines = if (maxLines > 0) maxLines else Integer.MAX_VALUE
            field = maxLines
        }

    /**
     * Set left image.
     */
    open var leftImage: Drawable?
        get() {
            // Read back from the image view rather than a backing field, so it reflects whatever
            // that view currently holds.
            return leftImageView.image
        }
        set(image) {
            // A null image hides the whole left container, badges included; a non-null image shows
            // it again.
            leftIconContainer.setVisible(image != null)
            leftImageView.image = image
        }

    /**
     * Set badge for main image.
     */
    open var badge: Drawable? = null
        set(badge) {
            // Kept in a field so the getter returns the last value set here rather than querying
            // the image view.
            field = badge
            leftImageView.badge = badge
        }

    /**
     * Set notify badge for main image.
     */
    open var leftNotifyBadge: Drawable? = null
        set(badge) {
            field = badge
            leftImageView.notifyBadge = badge
        }

    /**
     * Set right small image tint color.
     */
    open var rightIconTint: ColorStateList? = null
        set(color) {
        field = color
            // Applied to the view at once; setupImageViews applies it earlier as well, while it is
            // still null.
            rightImageView.setImageTintColor(rightIconTint)
        }
    /**
     * Set right small image.
     */
    open var rightImage: Drawable?
        get() {
            return rightImageView.image
        }
        set(image) {
            // Same show and hide rule as leftImage, applied to the right container.
            rightIconContainer.setVisible(image != null)
            rightImageView.image = image
        }
    /**
     * Set badge for right image.
     */
    open var rightBadge: Drawable? = null
        set(badge) {
            field = badge
            rightImageView.badge = badge
        }

    /**
     * Set notify badge for right image.
     */
    open var rightNotifyBadge: Drawable? = null
        set(badge) {
            field = badge
            rightImageView.notifyBadge = badge
        }

    /**
     * Set view title.
     */
    open var title: CharSequence?
        get() {
            return titleView.text
        }
        set(title) {
            // The title view's visibility is left as it is, whereas subTitle goes through
            // setTextOrHide.
            titleView.text = title
        }

    /**
     * Set view subtitle.
     */
    open var subTitle: CharSequence?
        get() = subTitleView.text
        set(title) {
            subTitleView.setTextOrHide(title)
        }

    init {
        // Overrides of these three methods run before a subclass's own property initializers, so
        // they cannot rely on subclass fields.
        inflateLayout()
        setupImageViews()
        readAttributes(attrs, defStyleAttr)
    }

    protected open fun inflateLayout() {
        inflate(context, R.layout.item_double_image, this)
    }

    protected open fun readAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // Assigns default match-width, wrap-height params and a minimum height from
        // item_min_height before attributes are read.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        minHeight = resources.getDimensionPixelSize(R.dimen.item_min_height)
        // Merges the XML attributes with the style referenced by defStyleAttr; no default style
        // resource is given.
        val a: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ItemDoubleImageView,
            defStyleAttr,
            0
        )
        applyAttributes(a)
        // Recycled right after applying, so overrides of applyAttributes must not keep the array.
        a.recycle()
    }

    protected open fun applyAttributes(a: TypedArray) {
        // A missing appearance attribute yields -1, which is handed to the AppearanceDelegate
        // unchanged.
        titleAppearance = a.getResourceId(R.styleable.ItemDoubleImageView_titleAppearance, -1)
        subtitleAppearance = a.getResourceId(R.styleable.ItemDoubleImageView_subtitleAppearance, -1)
        // The default of 2 matches the field's initial value.
        titleMaxLines = a.getInt(
            R.styleable.ItemDoubleImageView_titleMaxLines,
            2)
        title = a.getText(R.styleable.ItemDoubleImageView_title)
        subTitle = a.getText(R.styleable.ItemDoubleImageView_subTitle)
        // Each assignment runs the property setter, so the visibility of each icon container is
        // decided here from what getDrawable returns.
        leftImage = getDrawable(a, context, R.styleable.ItemDoubleImageView_leftImage)
        badge = getDrawable(a, context, R.styleable.ItemDoubleImageView_badge)
        leftNotifyBadge = getDrawable(a, context, R.styleable.ItemDoubleImageView_leftNotifyBadge)
        rightImage = getDrawable(a, context, R.styleable.ItemDoubleImageView_rightImage)
        // The tint is read after rightImage, and its setter applies it to the right image view.
        rightIconTint = a.getColorStateList(R.styleable.ItemDoubleImageView_rightIconTint)
        rightBadge = getDrawable(a, context, R.styleable.ItemDoubleImageView_rightBadge)
        rightNotifyBadge = getDrawable(a, context, R.styleable.ItemDoubleImageView_rightNotifyBadge)
        // Defaults to enabled; the overridden setEnabled also sets the text alpha.
        isEnabled = a.getBoolean(R.styleable.ItemDoubleImageView_enabled, true)
    }

    protected open fun setupImageViews() {
        leftImageView = createLeftImageView()
        leftIconContainer.addView(leftImageView)
        rightImageView = createRightImageView()
        // rightIconTint is still null here; the attribute value is applied later by its setter.
        rightImageView.setImageTintColor(rightIconTint)
        rightIconContainer.addView(rightImageView)
    }

    /**
     * Factories called once from setupImageViews; overrides choose the image view class for each
     * slot.
     */
    open fun createLeftImageView(): AbstractIconImageView = IconImageRoundView(context)

    open fun createRightImageView(): AbstractIconImageView = SmallIconImageView(context)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled row fades only the title and subtitle to 30% opacity; the icons keep their
        // alpha.
        val alpha: Float = if (enabled) 1F else 0.3F
        titleView.alpha = alpha
        subTitleView.alpha = alpha
    }

    /**
     * Set left image click listener.
     *
     * @param listener left image click listener to set
     */
    fun setLeftIconClickListener(listener: () -> Unit) {
        // Each call replaces the previous listener on the image view; the wrapper adapts a
        // no-argument lambda to the View click callback.
        leftImageView.setOnClickListener {
            listener()
        }
    }

    /**
     * Set right image click listener.
     *
     * @param listener right image click listener to set
     */
    fun setRightIconClickListener(listener: () -> Unit) {
        rightImageView.setOnClickListener {
            listener()
        }
    }
}
