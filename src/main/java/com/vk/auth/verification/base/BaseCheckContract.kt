package com.vk.auth.verification.base

import android.os.Bundle

/** A code-check screen's presenter as the screen sees it. */
interface BaseCheckContract<V : BaseCheckView> {
    fun attachView(view: V)
    fun detachView()
    fun onDestroy()

    /** Asks for a code, [isCodeResent] after the first. */
    fun requestCode(isCodeResent: Boolean)

    /** Checks the [code] that the user entered. */
    fun useCode(code: String)

    fun saveState(outState: Bundle)
}
