package com.vk.core.ui.bottomsheet.contract

/** Told which button of a sheet was pressed ([android.content.DialogInterface.BUTTON_POSITIVE] and the like). */
fun interface OnDialogButtonClickListener {
    fun onClick(which: Int)
}
