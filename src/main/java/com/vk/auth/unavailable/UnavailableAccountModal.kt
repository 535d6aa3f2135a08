/*
 * Shows a bottom sheet saying the account for a given phone is unavailable, with that phone
 * colored inside the message text. show makes a fresh UnavailableAccountPresenter, builds the
 * sheet with positive and neutral buttons that share one listener, and wires the close button to
 * dismiss. On each click, handleButtonClick reports to the optional tracker first and then routes
 * the click to the presenter.
 */
package com.vk.auth.unavailable

import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.vk.auth.base.EventDelegate
import com.vk.auth.common.AuthColor
import com.vk.auth.common.AuthStrings
import com.vk.core.extensions.resolveColor
import com.vk.core.icons.sak.generated.AuthIcons
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.core.ui.bottomsheet.contract.OnDialogButtonClickListener
import com.vk.core.ui.design.palette.DesignColors
import com.vk.palette.PaletteHelper
import com.vk.core.extensions.getTintedDrawable
import com.vk.core.ui.bottomsheet.setNeutralButton
import com.vk.core.ui.bottomsheet.setOnCloseClickListener
import com.vk.core.ui.bottomsheet.setPositiveButton
import com.vk.superapp.ext.withSuperappStyle

/**
 * Модальный bottom sheet для случая, когда аккаунт с указанным номером телефона недоступен.
 * Передаёт нажатия кнопок в [UnavailableAccountPresenter].
 */
internal class UnavailableAccountModal(
    private val phone: String,
    private val tracker: EventDelegate?
) {


    /**
     * Отображает модальный bottom sheet с выделенным в сообщении номером телефона
     */
    fun show(context: Context) {
        // A new presenter for each show call is captured by the click listener, so each sheet
        // talks only to its own presenter.
        val presenter = UnavailableAccountPresenter(phone)

        val iconIcon = context.getTintedDrawable(AuthIcons.unavailable_account_icon, DesignColors.unavailable_icon_tint)
        val errorIcon = context.getTintedDrawable(AuthIcons.info_icon, DesignColors.info_icon_tint)

        val message = context.getString(AuthStrings.unavailable_account_message, phone)
        val color = context.resolveColor(AuthColor.phone_highlight)
        // The span covers the phone exactly because setSpan's end is exclusive: if the phone
        // starts at index 8 and is 12 characters long, the range is 8..20 and characters 8 through
        // 19 are colored.
        val phoneBasePosition = message.indexOf(phone)
        val range = phoneBasePosition..(phone.length + phoneBasePosition)
        val highlightedMessage = SpannableString(message)
        highlightedMessage.setSpan(ForegroundColorSpan(color), range.first, range.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val onButtonClickListener = OnDialogButtonClickListener {
            handleButtonClick(presenter, it)
        }

        // Declared before the builder chain so the close-click lambda can capture it and dismiss
        // the sheet that show returns.
        var sheet: ModalBottomSheet? = null

        sheet = ModalBottomSheet.Builder(context, tracker)
            .withSuperappStyle().setDefaultStyle()
            .setIcon(iconIcon)
            .setTitle(AuthStrings.unavailable_account_title)
            .setPositiveButton(AuthStrings.unavailable_account_positive_button, onButtonClickListener)
            .setMessage(highlightedMessage)
            .setNeutralButton(
                AuthStrings.unavailable_account_neutral_button,
                onButtonClickListener
            )
            .setInfo(
                errorIcon,
                context.getString(AuthStrings.unavailable_account_info)
            )
            .setOnCloseClickListener {
                sheet?.dismiss()
            }
            .show("UnavailableAccount")
    }

    /**
     * Обрабатывает нажатие кнопок в sheet-е
     */
    private fun handleButtonClick(presenter: UnavailableAccountPresenter, which: Int) {
        tracker?.trackButtonClick()
        // Only the positive and neutral buttons are routed; any other button value is tracked but
        // otherwise ignored.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> presenter.onPositiveButtonClick()
            DialogInterface.BUTTON_NEUTRAL -> presenter.onNeutralButtonClick()
        }
    }
}
