package com.vk.auth.existingprofile

import com.vk.auth.base.AuthView

/** The screen of a found profile that asks its password, as its presenter sees it. */
interface ExistingProfileView : AuthView {
    fun fillPassword(login: String, password: String?)

    fun clearError()

    fun setRestoreEnabled(enabled: Boolean)
}
