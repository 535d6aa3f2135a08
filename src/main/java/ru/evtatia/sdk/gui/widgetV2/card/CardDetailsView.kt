/*
 * Draws a fixed-size, flat, transparent card that can show a number, an expiry date and a loading
 * spinner. Each child view is built by its property setter on the first non-null assignment and
 * found again later through a private tag string. Setting a text property to null removes its
 * view, so repeated assignments reuse one view per property. Text styles come from backgroundType,
 * which the init block sets during construction. onMeasure passes exact specs for the fixed
 * dimensions to the superclass, and textColor recolors only the text children that exist when it
 * is set.
 */
package ru.evtatia.sdk.gui.widgetV2.card

import res.R
import utils.dimenPx
import utils.setVisible
import cardmodel.CardNumberFormatter
import cardmodel.CardViewModel
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.core.widget.TextViewCompat
import ru.evtatia.sdk.gui.widget.text.TextBodyView

class CardDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Card size is read once at construction; onMeasure imposes both values whatever the parent's
     * measure specs are.
     */
    private val fixedWidth = resources.getDimensionPixelSize(R.dimen.card_fixed_width)
    private val fixedHeight = resources.getDimensionPixelSize(R.dimen.card_fixed_height)
    private val bankLogoHeight = resources.getDimensionPixelSize(R.dimen.bank_logo_height)

    /**
     * Chooses card_on_light or card_on_dark only when a text view is first created; changing it
     * later would not restyle views that already exist.
     */
    private var backgroundType: BackgroundType

    private var expiryDateDescription: String? = null

    var cardNumber: CharSequence? = null
        set(value) {
            field = value
            if (value != null) {
                // The tag lookup reuses the view made by an earlier assignment, so only the first
                // non-null value adds a child.
                var cardNumberView = findViewWithTag<TextBodyView>(TAG_CARD_NUMBER_TEXT)
                if (cardNumberView == null) {
                    cardNumberView = TextBodyView(context)
                    cardNumberView.tag = TAG_CARD_NUMBER_TEXT
                    if (backgroundType == BackgroundType.LIGHT) {
                        TextViewCompat.setTextAppearance(cardNumberView, R.style.card_on_light)
                    } else {
                        TextViewCompat.setTextAppearance(cardNumberView, R.style.card_on_dark)
                    }
                    val layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Pinned to the vertical center and the end edge, with card_text_margin as the
                    // right margin only.
                    layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.END
                    layoutParams.setMargins(0, 0, cardNumberView.dimenPx(R.dimen.card_text_margin), 0)
                    addView(cardNumberView, layoutParams)
                }
                // The displayed text is the formatted form, while the content description passes
                // the digit groups from CardNumberFormatter.groups, joined by single spaces, into
                // card_number_description.
                cardNumberView.text = CardNumberFormatter.format(value.toString())
                cardNumberView.contentDescription = cardNumberView.context.getString(
                    R.string.card_number_description,
                    CardNumberFormatter.groups(value.toString()).joinToString(" ")
                )
            } else {
                // Null detaches the view entirely; a later non-null value builds a fresh one with
                // the style that backgroundType selects at that time.
                removeView(findViewWithTag<View>(TAG_CARD_NUMBER_TEXT))
            }
        }

    var cardExpiryDate: String? = null
        set(value) {
            field = value
            if (value != null) {
                var cardExpiryDateView = findViewWithTag<TextBodyView>(TAG_CARD_EXPIRY_DATE)
                if (cardExpiryDateView == null) {
                    cardExpiryDateView = TextBodyView(context)
                    cardExpiryDateView.tag = TAG_CARD_EXPIRY_DATE
                    if (backgroundType == BackgroundType.LIGHT) {
                        TextViewCompat.setTextAppearance(cardExpiryDateView, R.style.card_on_light)
                    } else {
                        TextViewCompat.setTextAppearance(cardExpiryDateView, R.style.card_on_dark)
                    }
                    // The size is set after the text appearance, which could otherwise replace it,
                    // and is given in raw pixels from card_expiry_text_size.
                    cardExpiryDateView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        cardExpiryDateView.resources.getDimensionPixelSize(R.dimen.card_expiry_text_size).toFloat()
                    )
                    val margin = cardExpiryDateView.dimenPx(R.dimen.card_text_margin)
                    val layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM
                    )
                    // BOTTOM gravity with left and bottom margins places the date in the
                    // lower-left corner, inset by card_text_margin.
                    layoutParams.setMargins(margin, 0, 0, margin)
                    addView(cardExpiryDateView, layoutParams)
                }
                cardExpiryDateView.text = value
                // Uses expiryDateDescription when it is non-null, otherwise the displayed value,
                // as the spoken expiry text.
                cardExpiryDateView.contentDescription =
                    cardExpiryDateView.context.getString(R.string.card_expiry_description, expiryDateDescription ?: value)
            } else {
                removeView(findViewWithTag(TAG_CARD_EXPIRY_DATE))
            }
        }

    private var bankLogoImage: Drawable? = null
        set(value) {
            field = value
            if (value != null) {
                var cardBankIconView = findViewWithTag<ImageView>(TAG_BANK_LOGO_ICON)
                if (cardBankIconView == null) {
                    cardBankIconView = ImageView(context)
                    cardBankIconView.tag = TAG_BANK_LOGO_ICON
                    cardBankIconView.scaleType = ImageView.ScaleType.FIT_START
                    val layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        bankLogoHeight,
                        Gravity.TOP or Gravity.START
                    )
                    val offset = cardBankIconView.resources.getDimensionPixelOffset(
                        R.dimen.card_logo_margin
                    )
                    layoutParams.setMargins(offset, offset, 0, 0)
                    addView(cardBankIconView, layoutParams)
                }
                cardBankIconView.setImageDrawable(value)
            } else {
                removeView(findViewWithTag(TAG_BANK_LOGO_ICON))
            }
        }

    var progress: Boolean = false
        set(value) {
            field = value
            // The spinner is created on the first assignment, even when the value is false; after
            // that only its visibility changes and it is never removed.
            var progressBar = findViewWithTag<ProgressBar>(TAG_PROGRESS)
            if (progressBar == null) {
                progressBar = ProgressBar(context)
                progressBar.tag = TAG_PROGRESS
                progressBar.isIndeterminate = true
                addView(progressBar, LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                ))
            }
            progressBar.setVisible(value)
        }

    var textColor: Int? = null
        set(value) {
            field = value
            // A null value is stored but leaves the current text colors untouched.
            val color = value ?: return

            (findViewWithTag<View>(TAG_CARD_NUMBER_TEXT) as? TextBodyView)?.setTextColor(color)
            (findViewWithTag<View>(TAG_CARD_EXPIRY_DATE) as? TextBodyView)?.setTextColor(color)
        }

    fun setCardViewModel(model: CardViewModel) {
        throw NullPointerException()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // EXACTLY specs give the card the same size in any parent, whether its slot is
        // WRAP_CONTENT or MATCH_PARENT.
        val wSize = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY)
        val hSize = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY)
        super.onMeasure(wSize, hSize)
    }

    init {
        // Gives the card no shadow, a transparent fill and rounded corners from
        // card_corner_radius.
        cardElevation = 0f
        background = ColorDrawable(Color.TRANSPARENT)
        radius = context.resources.getDimension(R.dimen.card_corner_radius)
        // Assigned during construction, before outside code can call any setter, so text view
        // creation finds a value.
        backgroundType = BackgroundType.DARK
    }

    companion object {
        /**
         * Tags identify each child created on demand, so setters can find it or remove it with
         * findViewWithTag.
         */
        private const val TAG_CARD_NUMBER_TEXT = "TAG.CARD_NUMBER_TEXT"
        private const val TAG_CARD_EXPIRY_DATE = "TAG.CARD_EXPIRY_DATE"
        private const val TAG_BANK_LOGO_ICON = "TAG.BANK_LOGO_ICON"
        private const val TAG_PROGRESS = "TAG.PROGRESS"
    }
}
