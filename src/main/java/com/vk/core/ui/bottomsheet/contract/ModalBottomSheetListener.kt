package com.vk.core.ui.bottomsheet.contract

/** A sheet's button listener under the name the ask-password screen uses. */
typealias ModalBottomSheetListener = OnDialogButtonClickListener
