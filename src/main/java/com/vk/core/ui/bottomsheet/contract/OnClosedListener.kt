package com.vk.core.ui.bottomsheet.contract

import com.vk.core.ui.bottomsheet.ModalBottomSheet

/**
 * Told when the user closes a sheet (back, outside touch or swipe).
 */
interface OnClosedListener {
    fun onClose(bottomSheet: ModalBottomSheet)
}
