package com.vk.auth.fullscreenpassword.method_selector

import android.view.View
import com.vk.auth.common.R

/** The password screen's continue button. */
internal fun PasswordMethodSelectorFragment.getContinueButton(): View? = view?.findViewById(R.id.continue_btn)
