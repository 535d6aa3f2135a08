package com.vk.core.ui.bottomsheet

object BottomSheetTracking {
    /**
     * Told when a sheet is shown and when it is dismissed.
     */
    interface Tracker {
        fun onShow()

        fun onDismiss()
    }
}
