package com.vk.auth.verification.base

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.common.R
import org.robolectric.Shadows.shadowOf

/** The user types [code] into the open code check and continues. */
fun DefaultAuthActivity.enterCode(code: String) {
    findViewById<EditText>(R.id.check_code).setText(code)
    findViewById<View>(R.id.continue_btn).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
