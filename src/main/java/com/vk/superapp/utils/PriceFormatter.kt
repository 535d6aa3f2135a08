package com.vk.superapp.utils

import android.content.Context
import com.vk.core.extensions.pluralString
import com.vk.superapp.browser.BrowserValues

/**
 * A price in votes as the kit's sheets show it: "5 votes"; [isShort] gives the bare number and
 * [isCapitalized] starts the text with a capital.
 */
object PriceFormatter {
    fun format(context: Context, amount: Int, isShort: Boolean, isCapitalized: Boolean): String {
        val text = if (isShort) amount.toString() else context.pluralString(BrowserValues.price_amount, amount)
        return if (isCapitalized) text.replaceFirstChar { it.uppercaseChar() } else text
    }
}
