package com.vk.auth.init.exchange

import android.widget.TextView
import com.vk.auth.init.carousel.continueButton

/** The "continue as" screen signs in by its continue button. */
internal val ExchangeLoginFragment.loginButton: TextView?
    get() = continueButton
