package com.vk.auth.modal.mvk

import android.content.Context
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.qr.QrAuthResult

/**
 * Confirms the mobile site's sign-in: once the server allows it, the browser that asked is opened
 * again (or the sheet closes when none is known); a refusal shows the error dialog.
 */
class MvkAuthPresenterImpl(context: Context, private val view: MvkAuthView) : MvkAuthPresenter<MvkAuthView>(context, view) {

    private var lastUserId: UserId? = null

    override fun allowAuth(selectedUserId: UserId) {
        lastUserId = selectedUserId
        super.allowAuth(selectedUserId)
    }

    override fun handleAuthResult(result: QrAuthResult) {
        if (!result.isAllowed) return view.showErrorDialog()
        val browser = view.authInfo.browserPackage
        if (browser != null) view.openBrowser(browser) else view.closeSheet()
    }

    override fun retryAuth() {
        lastUserId?.let(::allowAuth)
    }

    override fun dismissAuth() = view.onCancel()
}
