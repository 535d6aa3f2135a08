/*
 * A login button that shows the current silent-auth account, or a prompt to log in, in one or two
 * text lines between a VK icon and an avatar. The constructor reads styled attributes, then
 * finishAttributes applies sizes, margins, colors and the first texts and hooks up the layout
 * callbacks. Presenter callbacks arrive through setLoading and updateInfo and end in updateLines,
 * which picks a text for each line that fits the width left beside the icon and avatar.
 * onSizeChanged switches between that layout and an icon-only layout when no login text fits.
 * setLoading stores isLoading, which onSizeChanged and onVisibilityChanged read.
 */
package com.vk.auth.ui.fastloginbutton

import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.pnikosis.materialishprogress.ProgressWheel
import com.vk.auth.client.R
import com.vk.auth.commonerror.delegate.CommonApiErrorViewDelegate
import com.vk.auth.commonerror.delegate.DefaultCommonApiErrorViewDelegate
import com.vk.auth.external.ExternalAuthDelegate
import com.vk.auth.external.ExternalAuthView
import com.vk.auth.ui.fastlogin.VkFastLoginPresenter
import com.vk.auth.utils.VkFontUtils
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.core.extensions.doOnSizeChange
import com.vk.core.extensions.getBottomMargin
import com.vk.core.extensions.getColorCompat
import com.vk.core.extensions.getEndMargin
import com.vk.core.extensions.getStartMargin
import com.vk.core.extensions.getTopMargin
import com.vk.core.extensions.resolveColor
import com.vk.core.extensions.setEndMargin
import com.vk.core.extensions.setGone
import com.vk.core.extensions.setInvisible
import com.vk.core.extensions.setMargins
import com.vk.core.extensions.setOnClickListenerWithLock
import com.vk.core.extensions.setTextSizePx
import com.vk.core.extensions.setTopMargin
import com.vk.core.extensions.setVisible
import com.vk.core.ui.image.VKImageController
import com.vk.core.ui.image.view
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.util.Screen
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.extensions.setTextAnimated
import com.vk.superapp.core.ui.component.ViewComponentHolder
import com.vk.superapp.utils.applyContextWrapper
import io.reactivex.rxjava3.core.Single

class VkFastLoginButton @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(ctx.applyContextWrapper(), attrs, defStyleAttr), FastLoginView, ExternalAuthView {

    /**
     * Four margins that are compared by value, so two instances with the same start, top, end and
     * bottom are equal and hash the same.
     */
    class ItemMargins(private val start: Int, private val top: Int, private val end: Int, private val bottom: Int) {

        companion object {

            /**
             * Reads start and end margins rather than left and right, so a copy taken in a
             * right-to-left layout keeps its sides when passed to applyTo.
             */
            fun from(view: View): ItemMargins {
                val left = view.getStartMargin()
                val top = view.getTopMargin()
                val right = view.getEndMargin()
                val bottom = view.getBottomMargin()

                return ItemMargins(left, top, right, bottom)
            }
        }

        fun applyTo(view: View) {
            view.setMargins(start, top, end, bottom)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemMargins) return false

            if (start != other.start) return false
            if (top != other.top) return false
            if (end != other.end) return false
            if (bottom != other.bottom) return false

            return true
        }

        override fun hashCode(): Int {
            var result = start.hashCode()
            result = 31 * result + top.hashCode()
            result = 31 * result + end.hashCode()
            result = 31 * result + bottom.hashCode()
            return result
        }

        override fun toString(): String {
            return "ItemMargins(start=$start, top=$top, end=$end, bottom=$bottom)"
        }
    }

    /**
     * Which datum a text line shows: nothing, the action or login text, or the formatted phone
     * number. Attribute ints map to these by ordinal.
     */
    enum class LineFieldType {
        NONE,
        ACTION,
        PHONE
    }

    /**
     * BLUE and WHITE fix all three colors, while CUSTOM takes them from attributes and keeps them
     * across style changes.
     */
    enum class ButtonStyle {
        BLUE,
        WHITE,
        CUSTOM
    }

    /**
     * Mapped to the icon's horizontal bias in setVkIconGravity: START is 0, TEXT is 1.
     */
    enum class VkIconGravity {
        START,
        TEXT
    }

    enum class VkIconColor {
        WHITE,
        BLUE
    }

    /**
     * Declared from longest to shortest text. The fitting loops walk values() in this order, so
     * the first entry that fits wins, and NONE's empty text is the last resort.
     */
    enum class ActionTextSize {
        BIG,
        SMALL,
        NONE
    }

    interface UserShownCallback

    /**
     * Supplies every string the button shows. Subclasses may override the open methods. When an
     * override changes the BIG text, the button shows that text as is and skips the fitting loops,
     * which only run when the BIG text equals the default string.
     */
    open class TextGetter {

        fun getContinueAsText(context: Context, firstName: String): String {
            return context.getString(R.string.vk_auth_account_continue_as, firstName)
        }

        fun getLoginText(context: Context): String {
            return context.getString(R.string.vk_auth_internal_service_login_vkid)
        }

        /**
         * Login prompt shown when there is no account. The default BIG size returns exactly
         * getLoginText, and updateLines relies on that equality to detect the default getter.
         */
        open fun getNoUserText(context: Context, actionTextSize: ActionTextSize = ActionTextSize.BIG): String {
            return when (actionTextSize) {
                ActionTextSize.BIG -> getLoginText(context)
                ActionTextSize.SMALL -> context.getString(R.string.vk_auth_connect_external_service_vkid)
                ActionTextSize.NONE -> ""
            }
        }

        /**
         * Falls back to an empty string when the phone cannot be formatted, which applyLineTexts
         * treats as an absent line.
         */
        open fun getPhoneText(context: Context, phone: String): String {
            return VkPhoneFormatUtils.formatPhone(context, phone) ?: ""
        }

        /**
         * lastName is passed to overrides but unused by the default texts.
         */
        open fun getActionText(
            context: Context,
            firstName: String,
            lastName: String,
            actionTextSize: ActionTextSize = ActionTextSize.BIG
        ): String {
            return when (actionTextSize) {
                ActionTextSize.BIG -> getContinueAsText(context, firstName)
                ActionTextSize.SMALL -> context.getString(R.string.vk_auth_account_continue)
                ActionTextSize.NONE -> ""
            }
        }
    }

    /**
     * Walks the chain of context wrappers until it reaches a FragmentActivity. Construction throws
     * if the chain holds none, so the button can only be built inside such an activity.
     */
    private val activity: FragmentActivity = run {
        var current: Context = context
        while (current !is FragmentActivity && current is ContextWrapper) {
            current = current.baseContext
        }
        (current as? FragmentActivity)!!
    }
    val whiteColor = context.getColorCompat(R.color.vk_white)
    val blackColor = context.getColorCompat(R.color.vk_black)
    val blueColor = context.getColorCompat(R.color.vk_blue)

    private var buttonStyle = ButtonStyle.BLUE

    private var firstLineField = LineFieldType.ACTION

    private var secondLineField = LineFieldType.NONE

    /**
     * Runs before the fields below are assigned, so fromInit makes CUSTOM fall back to fixed
     * colors instead of reading still-zero fields. The constructor recomputes all three once the
     * style attribute is known.
     */
    private var iconTint = resolveIconColor(buttonStyle, true)
    private var backgroundColor = resolveBackgroundColor(buttonStyle, true)
    private var textColor = resolveTextColor(buttonStyle, true)
    private var backgroundCornerRadius = Screen.dp(10).toFloat()

    private var oneLineTextSize = Screen.sp(17).toFloat()

    private var firstLineTextSize = Screen.sp(16).toFloat()

    private var secondLineTextSize = Screen.sp(12).toFloat()

    /**
     * Used when only the first line has text; twoLinesTextMargins is used when both lines do.
     * applyLineTexts puts one of them onto the lines container on every update.
     */
    var oneLineTextMargins = ItemMargins(0, 0, 0, 0)
        private set
    var twoLinesTextMargins = ItemMargins(0, 0, 0, 0)
        private set

    /**
     * Compared by reference in setTextGetter unless a subclass overrides equals.
     */
    private var textGetter: TextGetter = TextGetter()

    /**
     * Becomes true the first time onSizeChanged switches to the icon-only layout. Until then
     * fitsWidth is asked to use measured widths, and the restoring branch is skipped.
     */
    private var isSizeApplied = false
    // The icon's chosen gravity as a bias, and its end margin from before the icon-only layout:
    // growing back from icon-only restores both.
    private var vkIconBias = 0f
    private var vkIconEndMargin: Int? = null

    /**
     * Set at the end of setLoading. onSizeChanged and onVisibilityChanged use it to keep the icon
     * hidden while loading in the icon-only layout.
     */
    private var isLoading = false

    /**
     * Null only until the constructor assigns them. Each falls back to the inflated text view's
     * typeface when its font attribute is missing.
     */
    private var oneLineTypeface: Typeface? = null

    private var firstLineTypeface: Typeface? = null

    private var secondLineTypeface: Typeface? = null

    private val avatarOptions = VKImageController.ImageParams(
        isCircle = true,
        borderWidth = 0.5f,
        borderColor = context.resolveColor(R.attr.vk_image_border)
    )

    /**
     * The controller's view replaces the layout placeholder in init, and all avatar sizing,
     * margins and visibility go through it.
     */
    private val avatarController: VKImageController<View> =
        SuperappBridges.getImageBridge().getImageControllerFactory().create(context)

    /**
     * Gets this view before init has run, which is why onVisibilityChanged guards against a null
     * presenter.
     */
    private val presenter = VkFastLoginPresenter(this)

    /**
     * Must stay declared after activity, because property initializers run in order and
     * getActivity returns that field.
     */
    private val externalDelegate = ExternalAuthDelegate(getActivity())

    /**
     * Built in finishAttributes and passed to every delayed transition, so it must exist before
     * setLoading or updateInfo runs.
     */
    private lateinit var transitionSet: TransitionSet

    /**
     * Returns null for a line that should stay empty. PHONE gives the formatted phone. ACTION
     * gives the action text, shrunk to the first size that fits lineView.
     */
    private fun resolveLineText(
        lineFieldType: LineFieldType,
        info: SilentAuthInfo,
        lineView: TextView,
        hasFullText: Boolean
    ): String? {
        if (lineFieldType == LineFieldType.NONE) return null
        // A phone line without a phone shows the action text when it is the only field that has text
        val showsAction = lineFieldType == LineFieldType.ACTION ||
            (lineFieldType == LineFieldType.PHONE && info.phone.isNullOrEmpty() && hasFullText)
        if (!showsAction) {
            return if (lineFieldType == LineFieldType.PHONE) {
                textGetter.getPhoneText(context, info.phone ?: "")
            } else {
                null
            }
        }
        // A BIG text that differs from the default continue-as text means a custom getter is in
        // use, so its text is returned without any width check.
        val bigActionText = textGetter.getActionText(context, info.firstName, info.lastName)
        val continueAsText = textGetter.getContinueAsText(context, info.firstName)
        if (bigActionText != continueAsText) {
            return bigActionText
        }
        // Tries BIG, then SMALL, then NONE. With the default getter NONE yields an empty string,
        // which breakText always fits, so the loop ends there at the latest.
        for (size in ActionTextSize.values()) {
            val actionText = textGetter.getActionText(context, info.firstName, info.lastName, size)
            if (fitsWidth(actionText, lineView, false)) {
                return actionText
            }
        }
        return null
    }

    /**
     * Read back from the live avatar view each time, so it reflects margins set by attributes or
     * by setAvatarMargins.
     */
    val avatarMargins: ItemMargins
        get() = ItemMargins.from(avatarController.view)

    val avatarUrl: String?
        get() = presenter.getCurrentInfo()?.photoUrl

    val vkIconMargins: ItemMargins
        get() = ItemMargins.from(vkIconView)

    private val vkIconView: ImageView
    private val avatarView: View

    private val contentLayout: ConstraintLayout
    private val linesContainer: LinearLayout
    private val firstLineView: TextView
    private val secondLineView: TextView

    private val progressWheel: ProgressWheel
    /**
     * Both are offset by the wider of the icon and avatar blocks, which centers the text area
     * inside the button.
     */
    private val endIconGuideline: Guideline
    private val vkIconGuideline: Guideline

    /**
     * The layout is inflated first, because every findViewById below and every margin default read
     * from the views depends on it.
     */
    init {
        ViewComponentHolder(this)
        LayoutInflater.from(context)
            .inflate(R.layout.vk_fast_login_button, this, true)

        val avatarViewPlaceholder: VKPlaceholderView = findViewById(R.id.fast_login_btn_avatar)
        avatarView = avatarController.view
        // The avatar view takes the placeholder's position in the layout, so the avatar's margins
        // and constraints come from the placeholder.
        avatarViewPlaceholder.replaceWith(avatarView)

        vkIconView = findViewById(R.id.fast_login_btn_vk_icon)

        contentLayout = findViewById(R.id.fast_login_btn_content)
        linesContainer = findViewById(R.id.fast_login_btn_lines_container)
        firstLineView = findViewById(R.id.fast_login_btn_first_line)
        secondLineView = findViewById(R.id.fast_login_btn_second_line)

        progressWheel = findViewById(R.id.fast_login_btn_progress)

        endIconGuideline = findViewById(R.id.fast_login_button_end_icon_guideline)
        vkIconGuideline = findViewById(R.id.fast_login_button_vk_icon_guideline)

        // Every read below uses the current field value or the inflated view's margin as its
        // default, so omitted attributes leave the layout's own values.
        val array = context.obtainStyledAttributes(attrs, R.styleable.VkFastLoginButton, defStyleAttr, 0)
        val vkIconMargins: ItemMargins
        val avatarMargins: ItemMargins
        val textsBetweenMargin: Int
        val vkIconGravity: VkIconGravity?
        val vkIconSize: Int
        val avatarSize: Int
        val progressSize: Int
        try {
            // Attribute ints are used as enum ordinals, so a value outside an enum's range throws
            // here.
            buttonStyle = ButtonStyle.values()[array.getInt(R.styleable.VkFastLoginButton_vk_style, buttonStyle.ordinal)]

            firstLineField = LineFieldType.values()
                .get(array.getInt(R.styleable.VkFastLoginButton_vk_first_line_field, firstLineField.ordinal))

            secondLineField = LineFieldType.values()
                .get(array.getInt(R.styleable.VkFastLoginButton_vk_second_line_field, secondLineField.ordinal))

            if (buttonStyle == ButtonStyle.CUSTOM) {
                // -1 means the icon color attribute is absent. In that case the tint keeps the
                // init value, which is white.
                val vkIconColorOrdinal = array.getInt(R.styleable.VkFastLoginButton_vk_icon_color, -1)
                if (vkIconColorOrdinal != -1) {
                    iconTint = resolveIconTint(VkIconColor.values()[vkIconColorOrdinal])
                }
                // CUSTOM colors default to the init values: blue background and white text.
                backgroundColor = array.getColor(R.styleable.VkFastLoginButton_vk_background_color, backgroundColor)
                textColor = array.getColor(R.styleable.VkFastLoginButton_vk_text_color, textColor)
            } else {
                // Non-custom styles ignore the color attributes and use the fixed palette.
                iconTint = resolveIconColor(buttonStyle, false)
                backgroundColor = resolveBackgroundColor(buttonStyle, false)
                textColor = resolveTextColor(buttonStyle, false)
            }
            backgroundCornerRadius = array.getDimension(
                R.styleable.VkFastLoginButton_vk_background_corner_radius,
                backgroundCornerRadius
            )

            oneLineTextSize = array.getDimension(R.styleable.VkFastLoginButton_vk_one_line_text_size, oneLineTextSize)
            firstLineTextSize = array.getDimension(
                R.styleable.VkFastLoginButton_vk_first_line_text_size,
                firstLineTextSize
            )
            secondLineTextSize = array.getDimension(
                R.styleable.VkFastLoginButton_vk_second_line_text_size,
                secondLineTextSize
            )

            vkIconMargins =
                ItemMargins(
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_icon_margin_start,
                        vkIconView.getStartMargin()
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_icon_margin_top,
                        vkIconView.getTopMargin()
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_icon_margin_end,
                        vkIconView.getEndMargin()
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_icon_margin_bottom,
                        vkIconView.getBottomMargin()
                    )
                )
            avatarMargins = ItemMargins(
                array.getDimensionPixelSize(
                    R.styleable.VkFastLoginButton_vk_avatar_margin_start,
                    avatarController.view.getStartMargin()
                ),
                array.getDimensionPixelSize(
                    R.styleable.VkFastLoginButton_vk_avatar_margin_top,
                    avatarController.view.getTopMargin()
                ),
                array.getDimensionPixelSize(
                    R.styleable.VkFastLoginButton_vk_avatar_margin_end,
                    avatarController.view.getEndMargin()
                ),
                array.getDimensionPixelSize(
                    R.styleable.VkFastLoginButton_vk_avatar_margin_bottom,
                    avatarController.view.getBottomMargin()
                )
            )

            // Start and end come from the shared text margin attributes. Top and bottom default to
            // 11 dp here and to 6 and 7 dp for two lines, which gives a single line more vertical
            // padding.
            oneLineTextMargins =
                ItemMargins(
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_texts_margin_start,
                        linesContainer.getStartMargin()
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_one_line_texts_margin_top,
                        Screen.dp(11)
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_texts_margin_end,
                        linesContainer.getEndMargin()
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_one_line_texts_margin_bottom,
                        Screen.dp(11)
                    )
                )

            twoLinesTextMargins =
                ItemMargins(
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_texts_margin_start,
                        linesContainer.getStartMargin()
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_two_lines_texts_margin_top,
                        Screen.dp(6)
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_texts_margin_end,
                        linesContainer.getEndMargin()
                    ),
                    array.getDimensionPixelSize(
                        R.styleable.VkFastLoginButton_vk_two_lines_texts_margin_bottom,
                        Screen.dp(7)
                    )
                )

            // The one-line font also falls back to the first line's typeface, since a single line
            // is shown in firstLineView.
            oneLineTypeface = VkFontUtils.getTypeface(context, array, R.styleable.VkFastLoginButton_vk_one_line_font)
                ?: firstLineView.typeface
            firstLineTypeface = VkFontUtils.getTypeface(context, array, R.styleable.VkFastLoginButton_vk_first_line_font)
                ?: firstLineView.typeface
            secondLineTypeface = VkFontUtils.getTypeface(context, array, R.styleable.VkFastLoginButton_vk_second_line_font)
                ?: secondLineView.typeface

            textsBetweenMargin = array.getDimensionPixelSize(
                R.styleable.VkFastLoginButton_vk_texts_between_margin,
                secondLineView.getTopMargin()
            )
            // Null when the attribute is absent, so finishAttributes keeps the bias set in the
            // layout.
            vkIconGravity = if (array.hasValue(R.styleable.VkFastLoginButton_vk_icon_gravity)) {
                VkIconGravity.values()[array.getInt(R.styleable.VkFastLoginButton_vk_icon_gravity, 0)]
            } else {
                null
            }
            // Zero means the attribute is absent, and finishAttributes then leaves the layout's
            // size.
            vkIconSize = array.getDimensionPixelSize(R.styleable.VkFastLoginButton_vk_icon_size, 0)
            avatarSize = array.getDimensionPixelSize(R.styleable.VkFastLoginButton_vk_avatar_size, 0)
            progressSize = array.getDimensionPixelSize(R.styleable.VkFastLoginButton_vk_progress_size, 0)
        } finally {
            // Recycled in finally, so the array is released even if an ordinal lookup throws.
            array.recycle()
        }

        // Runs after the array is recycled and receives only plain values read from it.
        finishAttributes(
            vkIconGravity = vkIconGravity,
            textsBetweenMargin = textsBetweenMargin,
            vkIconSize = vkIconSize,
            avatarSize = avatarSize,
            progressSize = progressSize,
            vkIconMargins = vkIconMargins,
            avatarMargins = avatarMargins
        )
    }

    /**
     * Applies the read attributes in order: sizes and margins first, then colors and texts, and
     * layout callbacks last. Texts measured against the icon and avatar need their sizes already
     * set.
     */
    private fun finishAttributes(
        vkIconGravity: VkIconGravity?,
        textsBetweenMargin: Int = 0,
        vkIconSize: Int = 0,
        avatarSize: Int = 0,
        progressSize: Int = 0,
        vkIconMargins: ItemMargins,
        avatarMargins: ItemMargins
    ) {
        // ChangeBounds skips the text views, whose changes are animated by setTextAnimated. Fade
        // covers the avatar, icon and progress visibility. The 300 ms duration matches the second
        // line's delay in applyLineTexts.
        val transition = TransitionSet().apply {
            addTransition(
                androidx.transition.ChangeBounds().excludeTarget(linesContainer, true)
                    .excludeTarget(firstLineView, true)
                    .excludeTarget(secondLineView, true)
            )
            addTransition(androidx.transition.Fade())
            setDuration(300L)
            setOrdering(TransitionSet.ORDERING_TOGETHER)
            setInterpolator(androidx.interpolator.view.animation.FastOutSlowInInterpolator())
        }
        transitionSet = transition

        // Clicks go through a lock helper before reaching the presenter.
        setOnClickListenerWithLock {
            presenter.onButtonClick()
        }

        // Zero sizes and a null gravity are skipped, so the layout's own values stay.
        if (vkIconGravity != null) setVkIconGravity(vkIconGravity)
        if (vkIconSize != 0) setVkIconSize(vkIconSize)
        if (avatarSize != 0) setAvatarSize(avatarSize)
        if (progressSize != 0) setProgressSize(progressSize)

        setVkIconMargins(vkIconMargins)
        setAvatarMargins(avatarMargins)
        setTextsBetweenMargin(textsBetweenMargin)
        // Draws background, tint and text colors once all color fields are final.
        applyColors()

        // While the view still has zero width, fitsWidth treats every text as fitting, so this
        // first pass picks the longest text.
        refreshLines()

        // Guidelines depend on the laid-out widths of the icon and avatar, so they are set through
        // callbacks rather than here.
        setLayoutCallbacks()
    }

    private fun setLayoutCallbacks() {
        // Both guidelines move by the width plus margins of the wider view, which keeps the text
        // clear of the VK icon and the avatar symmetrically. Example: icon 28 + 12 + 12 = 52 and
        // avatar 32 + 8 + 8 = 48 put both guidelines at 52 px. The widths plus margins are
        // compared.
        firstLineView.doOnSizeChange {
            if (vkIconView.width + vkIconView.getStartMargin() + vkIconView.getEndMargin() >
                avatarController.view.width + avatarController.view.getStartMargin() +
                avatarController.view.getEndMargin()
            ) {
                vkIconGuideline.setGuidelineBegin(
                    vkIconView.width + vkIconView.getStartMargin() + vkIconView.getEndMargin()
                )
                endIconGuideline.setGuidelineEnd(
                    vkIconView.width + vkIconView.getStartMargin() + vkIconView.getEndMargin()
                )
            } else {
                vkIconGuideline.setGuidelineBegin(
                    avatarController.view.width + avatarController.view.getStartMargin() +
                        avatarController.view.getEndMargin()
                )
                endIconGuideline.setGuidelineEnd(
                    avatarController.view.width + avatarController.view.getStartMargin() +
                        avatarController.view.getEndMargin()
                )
            }
        }

        // Both guidelines keep the texts clear of the wider of the VK icon and the avatar
        fun updateGuidelines() {
            val guidelineOffset = if (vkIconView.width + vkIconView.getStartMargin() + vkIconView.getEndMargin() >
                avatarController.view.width + avatarController.view.getStartMargin() +
                avatarController.view.getEndMargin()
            ) {
                vkIconView.width + vkIconView.getStartMargin() + vkIconView.getEndMargin()
            } else {
                avatarController.view.width + avatarController.view.getStartMargin() +
                    avatarController.view.getEndMargin()
            }
            vkIconGuideline.setGuidelineBegin(guidelineOffset)
            endIconGuideline.setGuidelineEnd(guidelineOffset)
        }

        // Each view either updates the guidelines now or once on its first layout, then removes
        // its listener. The text-size callback above covers later changes.
        if (androidx.core.view.ViewCompat.isLaidOut(vkIconView)) {
            updateGuidelines()
        } else {
            vkIconView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    updateGuidelines()
                }
            })
        }
        if (androidx.core.view.ViewCompat.isLaidOut(avatarView)) {
            updateGuidelines()
        } else {
            avatarView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    updateGuidelines()
                }
            })
        }
    }

    /**
     * Maps the CUSTOM icon color attribute to a palette color.
     */
    private fun resolveIconTint(color: VkIconColor): Int {
        return when (color) {
            VkIconColor.WHITE -> whiteColor
            VkIconColor.BLUE -> blueColor
        }
    }

    /**
     * Each resolver fixes colors for BLUE and WHITE. For CUSTOM it returns the current field,
     * except during field initialization, when it returns the BLUE defaults.
     */
    private fun resolveIconColor(style: ButtonStyle, fromInit: Boolean): Int {
        return when (style) {
            ButtonStyle.BLUE -> whiteColor
            ButtonStyle.WHITE -> blueColor
            ButtonStyle.CUSTOM -> if (fromInit) whiteColor else iconTint
        }
    }

    private fun resolveTextColor(style: ButtonStyle, fromInit: Boolean): Int {
        return when (style) {
            ButtonStyle.BLUE -> whiteColor
            ButtonStyle.WHITE -> blackColor
            ButtonStyle.CUSTOM -> if (fromInit) whiteColor else textColor
        }
    }

    private fun resolveBackgroundColor(style: ButtonStyle, fromInit: Boolean): Int {
        return when (style) {
            ButtonStyle.BLUE -> blueColor
            ButtonStyle.WHITE -> whiteColor
            ButtonStyle.CUSTOM -> if (fromInit) blueColor else backgroundColor
        }
    }

    /**
     * The content drawable is wrapped in a ripple whose color is the text color and whose mask has
     * the same rounded shape, so touch feedback stays within the corners.
     */
    private fun buildBackground(): Drawable {
        val rippleColor = ColorStateList.valueOf(textColor)
        // RoundRectShape takes an x and y radius for each of the four corners, hence eight copies
        // of the one radius.
        val cornerRadius = FloatArray(8).apply { fill(backgroundCornerRadius) }
        // Only the WHITE style gets a 1 dp border, which keeps a white button visible on a white
        // background.
        val content: Drawable = if (buttonStyle != ButtonStyle.WHITE) {
            val shapeDrawable = ShapeDrawable(RoundRectShape(cornerRadius, null, null))
            shapeDrawable.paint.color = backgroundColor
            shapeDrawable
        } else {
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setCornerRadius(backgroundCornerRadius)
                color = ColorStateList.valueOf(backgroundColor)
                setStroke(Screen.dp(1), context.resolveColor(R.attr.vk_image_border))
            }
        }
        val mask = ShapeDrawable(RoundRectShape(cornerRadius, null, null))
        mask.paint.color = context.getColorCompat(R.color.vk_ripple)
        return RippleDrawable(rippleColor, content, mask)
    }

    /**
     * Reapplies every color field to the views. It must run after any change to the style or
     * colors.
     */
    private fun applyColors() {
        background = buildBackground()
        vkIconView.imageTintList = ColorStateList.valueOf(iconTint)
        firstLineView.setTextColor(textColor)
        secondLineView.setTextColor(textColor)
        progressWheel.setBarColor(textColor)
    }

    /**
     * The first line with empty text hides both lines. An empty second line switches to one-line
     * size, typeface and margins. Two non-empty lines use the two-line settings.
     */
    private fun applyLineTexts(firstLine: String?, secondLine: String?) {
        // Texts are set before the visibility changes. The second line starts 300 ms later so it
        // appears after the first.
        firstLineView.setTextAnimated(firstLine)
        secondLineView.setTextAnimated(secondLine, startDelay = 300L)
        when {
            firstLine.isNullOrEmpty() -> {
                firstLineView.setGone()
                secondLineView.setGone()
                return
            }
            secondLine.isNullOrEmpty() -> {
                firstLineView.setVisible()
                secondLineView.setGone()
                firstLineView.typeface = oneLineTypeface
                oneLineTextMargins.applyTo(linesContainer)
                firstLineView.setTextSizePx(oneLineTextSize)
            }
            else -> {
                firstLineView.setVisible()
                secondLineView.setVisible()
                firstLineView.typeface = firstLineTypeface
                secondLineView.typeface = secondLineTypeface
                twoLinesTextMargins.applyTo(linesContainer)
                firstLineView.setTextSizePx(firstLineTextSize)
                secondLineView.setTextSizePx(secondLineTextSize)
            }
        }
    }

    // Checks whether the text fits into the button between the VK icon and the avatar
    private fun fitsWidth(text: String, lineView: TextView, fromInit: Boolean): Boolean {
        // Zero width means the view is not yet laid out. Every text is then treated as fitting,
        // which favors the longest text.
        if (width == 0) return true
        // A wrap-content button has no width of its own, so it is measured at its parent's width.
        // Example: a parent 300 px wide, an icon block of 28+12+12 and an avatar block of 32+8+8
        // leave 200 px for the text.
        val ownWidth = if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            val parentView = parent as? View
            if (parentView != null) {
                measure(
                    View.MeasureSpec.makeMeasureSpec(parentView.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(parentView.width, View.MeasureSpec.EXACTLY)
                )
            }
            measuredWidth
        } else {
            width
        }
        // Measured widths stand in for laid-out ones while the first layout has not completed.
        val iconSize = if (fromInit) vkIconView.measuredWidth else vkIconView.width
        val avatarSize = if (fromInit) avatarView.measuredWidth else avatarView.width
        val contentWidth = ownWidth - (iconSize + vkIconView.getStartMargin() + vkIconView.getEndMargin()) -
            (avatarSize + avatarView.getStartMargin() + avatarView.getEndMargin())
        lineView.requestLayout()
        // breakText counts the characters that fit into contentWidth. The text fits only when all
        // of them do, so an empty string always fits.
        return lineView.paint.breakText(text, true, contentWidth.toFloat(), null) >= text.length
    }

    /**
     * True when neither the BIG nor the SMALL login text fits, leaving the empty NONE text. This
     * is the condition for the icon-only layout. Texts are measured against the first line.
     */
    private fun isOneLineTextEmpty(fromInit: Boolean): Boolean {
        val lineView = firstLineView
        val result = ActionTextSize.values().asSequence()
            .map { actionTextSize -> textGetter.getNoUserText(context, actionTextSize) }
            .firstOrNull { text -> fitsWidth(text, lineView, fromInit) }
        return result.isNullOrEmpty()
    }

    /**
     * Picks the fields for both lines and their texts and hands them to applyLineTexts. Null info
     * means no account, so the login prompt is shown alone on the first line.
     */
    private fun updateLines(info: SilentAuthInfo?) {
        if (info != null) {
            val firstField: LineFieldType
            val secondField: LineFieldType
            when {
                // An empty first field moves the second field up. For example, NONE plus PHONE
                // shows the phone on the first line and nothing below it.
                firstLineField == LineFieldType.NONE -> {
                    firstField = secondLineField
                    secondField = LineFieldType.NONE
                }
                // A blank phone on the first line gives way to a second field that has content.
                // For example, PHONE plus ACTION with no phone shows only the action text.
                firstLineField == LineFieldType.PHONE && info.phone.isNullOrBlank() &&
                    secondLineField != LineFieldType.NONE -> {
                    firstField = secondLineField
                    secondField = LineFieldType.NONE
                }
                else -> {
                    firstField = firstLineField
                    secondField = secondLineField
                }
            }
            // Only the first line passes hasFullText, so a phone-less PHONE field falls back to
            // the action text only there.
            applyLineTexts(
                firstLine = resolveLineText(firstField, info = info, lineView = firstLineView, hasFullText = true),
                secondLine = resolveLineText(secondField, info, secondLineView, false)
            )
        } else {
            val defaultFirstLine = textGetter.getLoginText(context)
            var firstLine: String? = textGetter.getNoUserText(context)
            // Only the default prompt is shrunk to fit. A custom getter's prompt is shown as
            // returned.
            if (firstLine == defaultFirstLine) {
                firstLine = ActionTextSize.values().asSequence()
                    .map { actionTextSize -> textGetter.getNoUserText(context, actionTextSize) }
                    .firstOrNull { action -> fitsWidth(action, firstLineView, false) }
            }
            applyLineTexts(firstLine, null)
        }
    }

    /**
     * Starts the delayed transition before the visibility changes, so the progress wheel, avatar
     * and icon fade together.
     */
    override fun setLoading(isLoading: Boolean) {
        TransitionManager.beginDelayedTransition(this, transitionSet)

        if (isLoading) {
            progressWheel.setVisible()
            // While loading, the account text is replaced by the login prompt.
            updateLines(null)
            // Made invisible rather than gone, so the avatar keeps its space and the text does not
            // shift.
            avatarController.view.setInvisible()
            // In the icon-only layout the progress wheel takes the icon's place, so the icon is
            // hidden while loading and shown again afterwards.
            if (isOneLineTextEmpty(false)) {
                vkIconView.setInvisible()
            }
        } else {
            if (isOneLineTextEmpty(false)) {
                vkIconView.setVisible()
            }
            progressWheel.setGone()
        }
        // Stored last, so the checks above see the previous state, while later size and visibility
        // callbacks see the new one.
        this.isLoading = isLoading
    }

    fun setAvatarMargins(margins: ItemMargins) {
        margins.applyTo(avatarController.view)
    }

    /**
     * Reassigning the same layout params object makes the view request a new layout, which applies
     * the changed width and height.
     */
    fun setAvatarSize(avatarSize: Int) {
        val view = avatarController.view
        view.layoutParams.width = avatarSize
        view.layoutParams.height = avatarSize
        view.layoutParams = view.layoutParams
    }

    /**
     * Changes only the background. Colors and texts are untouched.
     */
    fun setBackgroundCornerRadius(cornerRadius: Float) {
        if (backgroundCornerRadius == cornerRadius) return
        backgroundCornerRadius = cornerRadius
        background = buildBackground()
    }

    /**
     * Switching to CUSTOM keeps the current colors. For example, going from WHITE to CUSTOM keeps
     * the white background, black text and blue icon.
     */
    fun setButtonStyle(buttonStyle: ButtonStyle) {
        if (this.buttonStyle == buttonStyle) return
        this.buttonStyle = buttonStyle
        backgroundColor = resolveBackgroundColor(buttonStyle, false)
        textColor = resolveTextColor(buttonStyle, false)
        iconTint = resolveIconColor(buttonStyle, false)
        applyColors()
    }

    /**
     * Each line setter returns early on an equal value and otherwise recomputes both lines from
     * the presenter's current info.
     */
    fun setFirstLineField(firstLineFieldType: LineFieldType) {
        if (this.firstLineField == firstLineFieldType) return
        this.firstLineField = firstLineFieldType
        updateLines(presenter.getCurrentInfo())
    }

    fun setFirstLineTextSize(size: Float) {
        if (firstLineTextSize == size) return
        firstLineTextSize = size
        updateLines(presenter.getCurrentInfo())
    }

    /**
     * The typeface and margin setters skip the equality check and always refresh the lines.
     */
    fun setFirstLineTypeface(firstLineTypeface: Typeface) {
        this.firstLineTypeface = firstLineTypeface
        refreshLines()
    }

    /**
     * Zero selects START and any other value selects TEXT.
     */
    fun setLeftIconGravity(vkIconGravity: Int) {
        setVkIconGravity(if (vkIconGravity == 0) VkIconGravity.START else VkIconGravity.TEXT)
    }

    fun setOneLineTextSize(size: Float) {
        if (oneLineTextSize == size) return
        oneLineTextSize = size
        updateLines(presenter.getCurrentInfo())
    }

    fun setOneLineTextsMargins(margins: ItemMargins) {
        oneLineTextMargins = margins
        refreshLines()
    }

    fun setOneLineTypeface(oneLineTypeface: Typeface) {
        this.oneLineTypeface = oneLineTypeface
        refreshLines()
    }

    fun setProgressSize(progressSize: Int) {
        progressWheel.layoutParams.width = progressSize
        progressWheel.layoutParams.height = progressSize
        progressWheel.layoutParams = progressWheel.layoutParams
    }

    fun setSecondLineField(secondLineFieldType: LineFieldType) {
        if (this.secondLineField == secondLineFieldType) return
        this.secondLineField = secondLineFieldType
        updateLines(presenter.getCurrentInfo())
    }

    fun setSecondLineTextSize(size: Float) {
        if (secondLineTextSize == size) return
        secondLineTextSize = size
        updateLines(presenter.getCurrentInfo())
    }

    fun setSecondLineTypeface(secondLineTypeface: Typeface) {
        this.secondLineTypeface = secondLineTypeface
        refreshLines()
    }

    fun setTermsAreShown(termsAreShown: Boolean) {
        presenter.setTermsAreShown(termsAreShown)
    }

    /**
     * Re-resolves the texts, since a new getter can change both the wording and whether the
     * fitting loops run.
     */
    fun setTextGetter(textGetter: TextGetter) {
        if (this.textGetter == textGetter) return
        this.textGetter = textGetter
        updateLines(presenter.getCurrentInfo())
    }

    /**
     * Sets the gap above the second line only, so it takes effect only when two lines are shown.
     */
    fun setTextsBetweenMargin(margin: Int) {
        secondLineView.setTopMargin(margin)
    }

    fun setTwoLinesTextsMargins(margins: ItemMargins) {
        twoLinesTextMargins = margins
        refreshLines()
    }

    fun setUserShownCallback(callback: UserShownCallback) {
    }

    /**
     * Bias 0 keeps the icon at its start constraint and bias 1 moves it against the text. The bias
     * is stored so onSizeChanged can restore it after the icon-only layout.
     */
    fun setVkIconGravity(vkIconGravity: VkIconGravity) {
        (vkIconView.layoutParams as ConstraintLayout.LayoutParams).apply {
            horizontalBias = when (vkIconGravity) {
                VkIconGravity.START -> 0f
                VkIconGravity.TEXT -> 1f
            }
            vkIconBias = horizontalBias
        }.also {
            vkIconView.layoutParams = it
        }
    }

    fun setVkIconMargins(margins: ItemMargins) {
        margins.applyTo(vkIconView)
    }

    fun setVkIconSize(vkIconSize: Int) {
        vkIconView.layoutParams.width = vkIconSize
        vkIconView.layoutParams.height = vkIconSize
        vkIconView.layoutParams = vkIconView.layoutParams
    }

    /**
     * The external auth view calls are all handed to the delegate built from the host activity.
     */
    override fun <T : Any> wrapSingle(single: Single<T>): Single<T> {
        return externalDelegate.wrapSingle(single)
    }

    override fun showError(error: String) {
        externalDelegate.showError(error)
    }

    override fun onSilentAuthInfo(info: SilentAuthInfo?) {
        externalDelegate.onSilentAuthInfo(info)
    }

    override fun getActivity(): FragmentActivity {
        return activity
    }

    override fun createErrorViewDelegate(): CommonApiErrorViewDelegate {
        return DefaultCommonApiErrorViewDelegate(context)
    }

    /**
     * Recomputes both lines from the presenter's current info. The public setters use this after
     * changing any input to the texts.
     */
    fun refreshLines() {
        updateLines(presenter.getCurrentInfo())
    }

    /**
     * Shows the avatar only when there is a photo and the login text fits. In the icon-only layout
     * the avatar stays invisible even for a known account.
     */
    override fun updateInfo(info: SilentAuthInfo?) {
        TransitionManager.beginDelayedTransition(this, transitionSet)

        val photoUrl = info?.photoUrl
        if (photoUrl != null && !isOneLineTextEmpty(false)) {
            avatarController.view.setVisible()
            avatarController.load(photoUrl, avatarOptions)
        } else {
            avatarController.view.setInvisible()
        }
        // Texts update after the avatar, within the same transition.
        updateLines(info)
    }

    /**
     * The presenter is attached after the view's own attach work, and detached before the view's
     * detach work.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.onAttach()
    }

    override fun onDetachedFromWindow() {
        presenter.onDetach()
        super.onDetachedFromWindow()
    }

    /**
     * On each size change, the icon-only check picks the layout. When no login text fits, the icon
     * and avatar are centered. When text fits again after that, their side positions are restored.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Passes fromInit until the icon-only layout has been applied once, so that first check
        // uses measured widths.
        if (isOneLineTextEmpty(!isSizeApplied)) {
            isSizeApplied = true
            if (isLoading) {
                vkIconView.setInvisible()
            }
            // Freeing the icon's end from the lines container and giving it a 0.5 bias centers it
            // in the content layout.
            ConstraintSet().apply {
                clone(contentLayout)
                connect(vkIconView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                setHorizontalBias(vkIconView.id, 0.5f)
                applyTo(contentLayout)
            }
            // Saves the end margin from the text layout only once, so repeated icon-only passes do
            // not overwrite it with the mirrored value.
            if (vkIconEndMargin == null) vkIconEndMargin = vkIconView.getEndMargin()
            // Mirroring the start margin keeps the centered icon symmetric.
            vkIconView.setEndMargin(vkIconView.getStartMargin())
            (avatarView.layoutParams as ConstraintLayout.LayoutParams)
                .apply {
                    startToStart = contentLayout.id
                    horizontalBias = 0.5f
                }.also { avatarView.layoutParams = it }
        } else if (isSizeApplied) {
            // The text fits again, so the icon goes back between the parent start and the text,
            // with its stored gravity bias.
            vkIconView.setVisible()
            ConstraintSet().apply {
                clone(contentLayout)
                connect(vkIconView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(vkIconView.id, ConstraintSet.END, linesContainer.id, ConstraintSet.START)
                setHorizontalBias(vkIconView.id, vkIconBias)
                applyTo(contentLayout)
            }
            // Restores the saved end margin and clears it, so the next icon-only pass saves a
            // fresh value.
            vkIconEndMargin?.let { vkIconView.setEndMargin(it) }
            vkIconEndMargin = null

            (avatarView.layoutParams as ConstraintLayout.LayoutParams)
                .apply {
                    // The avatar's start moves from the content layout back to the end of the
                    // text, with bias 1 pinning it to the far side.
                    startToStart = ConstraintLayout.LayoutParams.UNSET
                    startToEnd = linesContainer.id
                    horizontalBias = 1f
                }.also { avatarView.layoutParams = it }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The View constructor can call this before the presenter is created
        @Suppress("SENSELESS_COMPARISON")
        if (presenter == null) return
        // Only becoming visible is reported to the presenter. Hiding is not reported.
        if (visibility == View.VISIBLE) {
            presenter.updateVisibility(true)
        }
        // Keeps the icon hidden while loading in the icon-only layout, because a visibility change
        // can follow setLoading.
        if (isOneLineTextEmpty(false) && isLoading) {
            vkIconView.setInvisible()
        }
    }
}
