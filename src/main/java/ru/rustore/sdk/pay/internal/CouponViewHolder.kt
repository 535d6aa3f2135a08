/*
 * Renders one coupon row in a RecyclerView list: its nominal and interval text, a first-purchase
 * badge, a spoken description, backgrounds and colors that depend on selection, a toggle switch
 * and an icon tinted by segment. Rows are reused, so bind sets every selection-dependent property
 * in both its selected and unselected branches, and no earlier coupon's look carries over. The
 * holder never changes the coupon's selection itself. A switch toggle only hands the bound coupon
 * to onToggleChanged, and the owner is expected to rebind with the new state.
 */
package ru.rustore.sdk.pay.internal

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.view.SdkPaySwitchView

internal class CouponViewHolder(
    viewGroup: ViewGroup,
    private val onToggleChanged: (Coupon) -> Unit,
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_coupon_item)) {

    private val iconBackground: View = itemView.findViewById(R.id.sdk_pay_coupon_icon_bg)
    private val icon: ImageView = itemView.findViewById(R.id.sdk_pay_coupon_icon)
    private val nominal: TextView = itemView.findViewById(R.id.sdk_pay_coupon_item_nominal)
    private val interval: TextView = itemView.findViewById(R.id.sdk_pay_coupon_item_interval)
    private val firstPurchase: TextView =
        itemView.findViewById(R.id.sdk_pay_coupon_item_first_purchase)
    private val switchView: SdkPaySwitchView = itemView.findViewById(R.id.sdk_pay_coupon_item_switch)
    private val container: View = itemView.findViewById(R.id.sdk_pay_coupon_item_container)

    fun bind(coupon: Coupon) {
        nominal.text = coupon.nominal
        interval.text = coupon.interval

        // The badge is hidden with GONE, not INVISIBLE, so a coupon without the restriction leaves
        // no empty gap in the row.
        val isFirstPurchaseOnly = coupon.type == CouponType.FIRST_PURCHASE_ONLY
        val firstPurchaseVisibility = if (isFirstPurchaseOnly) {
            View.VISIBLE
        } else {
            View.GONE
        }
        firstPurchase.visibility = firstPurchaseVisibility

        itemView.context.apply {
            // The description is one comma-separated string in a fixed order. A selected coupon
            // limited to the first purchase reads as the selected label, then the nominal, then
            // the interval, then the first-purchase label; joinToString puts ", " between the
            // parts.
            container.contentDescription = mutableListOf(
                if (coupon.selected) {
                    getString(R.string.sdk_pay_coupon_selected)
                } else {
                    getString(R.string.sdk_pay_coupon_not_selected)
                },
                coupon.nominal,
                coupon.interval,
            ).apply {
                if (isFirstPurchaseOnly) {
                    add(getString(R.string.sdk_pay_coupon_first_purchase))
                }
            }.joinToString()

            // The badge background and text color are set even while the badge is hidden, so a
            // reused row shows the right look once the badge is visible again.
            firstPurchase.setBackgroundResource(
                if (coupon.selected) {
                    R.drawable.sdk_pay_coupon_first_purchase_badge_selected
                } else {
                    R.drawable.sdk_pay_coupon_first_purchase_badge
                }
            )

            firstPurchase.setTextColor(
                ThemeColors.resolveColor(
                    this,
                    if (coupon.selected) {
                        R.attr.sdk_pay_text_accent
                    } else {
                        R.attr.sdk_pay_text_secondary
                    }
                )
            )

            container.background = ContextCompat.getDrawable(
                this,
                if (coupon.selected) {
                    R.drawable.sdk_pay_coupon_list_item_selected_background
                } else {
                    R.drawable.sdk_pay_coupon_list_item_background
                }
            )
        }

        // The old listener is removed before setChecked. If the switch reports changes made in
        // code, restoring this coupon's state then cannot trigger a callback for the coupon bound
        // earlier.
        switchView.setListener(null)
        switchView.setChecked(coupon.selected)
        // The lambda captures the coupon as bound, so the callback receives its selected value
        // from before the toggle.
        switchView.setListener { onToggleChanged(coupon) }

        // The segment picks the icon hue. NEW_USERS gives violet, LOYALTY gives raspberry pink and
        // WELCOME_OFFER gives green; any other segment value falls back to purple. The result is
        // used as a color resource id below.
        val themeColorAttrRes = when (coupon.segment) {
            CouponSegment.NEW_USERS -> {
                ThemeColors.resolve(itemView.context, R.attr.sdk_pay_rainbow_violet, R.color.sdk_pay_rainbow_violet_light)
            }
            CouponSegment.LOYALTY -> {
                ThemeColors.resolve(itemView.context, R.attr.sdk_pay_rainbow_raspberry_pink, R.color.sdk_pay_rainbow_raspberry_pink_light)
            }
            CouponSegment.WELCOME_OFFER -> {
                ThemeColors.resolve(itemView.context, R.attr.sdk_pay_rainbow_green, R.color.sdk_pay_rainbow_green_light)
            }
            else -> {
                ThemeColors.resolve(itemView.context, R.attr.sdk_pay_rainbow_purple, R.color.sdk_pay_rainbow_purple_light)
            }
        }
        // SRC_IN swaps the color of the icon's visible pixels and keeps its transparent areas, so
        // the shape stays the same and takes on the segment hue.
        icon.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(itemView.context, themeColorAttrRes),
            PorterDuff.Mode.SRC_IN
        )

        // Uses the same segment mapping as above, but picks the subdued shade for the circle
        // behind the icon.
        val themeSubduedColorAttrRes = when (coupon.segment) {
            CouponSegment.NEW_USERS -> {
                ThemeColors.resolve(
                    itemView.context,
                    R.attr.sdk_pay_rainbow_violet_subdued,
                    R.color.sdk_pay_rainbow_violet_subdued_light
                )
            }
            CouponSegment.LOYALTY -> {
                ThemeColors.resolve(
                    itemView.context,
                    R.attr.sdk_pay_rainbow_raspberry_pink_subdued,
                    R.color.sdk_pay_rainbow_raspberry_pink_subdued_light
                )
            }
            CouponSegment.WELCOME_OFFER -> {
                ThemeColors.resolve(
                    itemView.context,
                    R.attr.sdk_pay_rainbow_green_subdued,
                    R.color.sdk_pay_rainbow_green_subdued_light
                )
            }
            else -> {
                ThemeColors.resolve(
                    itemView.context,
                    R.attr.sdk_pay_rainbow_purple_subdued,
                    R.color.sdk_pay_rainbow_purple_subdued_light
                )
            }
        }
        // The safe call skips tinting when the layout gives this view no background.
        iconBackground.background?.setTint(ContextCompat.getColor(itemView.context, themeSubduedColorAttrRes))
    }
}
