package com.vk.auth.verification.base

import com.vk.auth.base.AuthView
import com.vk.auth.verification.base.states.CodeState

/** A code-check screen as its presenter sees it. */
interface BaseCheckView : AuthView {
    fun showCodeState(codeState: CodeState)
}
