package com.vk.auth.base

import com.vk.core.ui.bottomsheet.BottomSheetTracking
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.core.utils.VKCLogger

/**
 * Follows a sign-in sheet shown as [screen]: with [needLogging], its showing and dismissal are logged.
 */
class EventDelegate(val screen: SchemeStatSak.EventScreen, private val needLogging: Boolean) : BottomSheetTracking.Tracker {

    override fun onShow() = log("shown")

    override fun onDismiss() = log("dismissed")

    private fun log(what: String) {
        if (needLogging) VKCLogger.debug("sheet ${screen.name} $what")
    }

    // A button of the sheet was pressed
    fun trackButtonClick() = log("button pressed")

    // The sheet was closed by one of its buttons
    fun onClose() = log("closed")
}
