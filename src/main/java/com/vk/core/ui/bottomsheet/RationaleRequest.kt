/*
 * A menu row: a title string resource, an optional icon resource and display flags.
 */
package com.vk.core.ui.bottomsheet

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A row of a [ModalBottomSheetMenu].
 */
open class RationaleRequest(
    @StringRes private val titleRes: Int,
    @DrawableRes private val icon: Int = 0,
    val isChecked: Boolean = false,
    val isHidden: Boolean = false,
    val hasAction: Boolean = false
) {
    /**
     * Looks up the string on every call; subclasses may build the title some other way.
     */
    open fun title(context: Context): CharSequence = context.getString(titleRes)

    open fun iconRes(): Int = icon
}
