package com.vk.auth.verification.otp.method_selector.mobile.id

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.vk.auth.common.R

/** The Mobile ID panel of a check, in [vsMobileId]: the wait for the operator's confirmation, or its failure. */
class MobileIdController(private val vsMobileId: ViewStub?) {
    private var panel: View? = null

    fun show(screenType: MobileIdScreenType?) {
        val panel = panel ?: vsMobileId?.run { layoutResource = R.layout.vk_auth_mobile_id; inflate() } ?: return
        this.panel = panel
        panel.visibility = View.VISIBLE
        panel.findViewById<TextView>(R.id.mobile_id_text).setText(
            if (screenType == MobileIdScreenType.ERROR) R.string.vk_auth_mobile_id_error else R.string.vk_auth_mobile_id_waiting
        )
    }

    fun hide() {
        panel?.visibility = View.GONE
    }
}
