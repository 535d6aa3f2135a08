package com.vk.core.ui.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes

/**
 * A sheet with a positive and a negative button whose answers go to its [BottomSheetListener]; closing the
 * sheet otherwise (back, a touch outside, a swipe) is its cancel.
 */
open class BottomSheet : ModalBottomSheet() {

    /** Hears the sheet's answer. */
    interface BottomSheetListener {
        fun onPositiveClick()
        fun onNegativeClick()
        fun onCancel()
    }

    @StringRes private var positiveText = 0
    @StringRes private var negativeText = 0
    private var listener: BottomSheetListener? = null

    fun setPositiveButtonText(@StringRes text: Int) {
        positiveText = text
    }

    fun setNegativeButtonText(@StringRes text: Int) {
        negativeText = text
    }

    fun setListener(listener: BottomSheetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (positiveText != 0) params.positiveButton = positiveText to { listener?.onPositiveClick() ?: Unit }
        if (negativeText != 0) params.actionButton = negativeText to { listener?.onNegativeClick() ?: Unit }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }
}
