package com.vk.auth.init.carousel

import android.widget.TextView
import com.vk.auth.common.AuthIds

/** The carousel screen's continue button. */
internal val BaseProfileCarouselFragment<*>.continueButton: TextView?
    get() = view?.findViewById(AuthIds.continue_btn)
