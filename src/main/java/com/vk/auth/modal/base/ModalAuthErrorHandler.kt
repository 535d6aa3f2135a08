package com.vk.auth.modal.base

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.vk.auth.common.AuthStrings
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.core.errors.CommonError

/** The confirmation sheet's alerts: a failed confirmation, and an account that may not confirm. */
object ModalAuthErrorHandler {

    /**
     * Shows that the confirmation of session [sessionId] failed: [retryAction] sends it again,
     * [dismissAction] leaves the sheet. The error counts as handled here.
     */
    fun handle(
        context: Context,
        throwable: Throwable,
        sessionId: String,
        screen: SchemeStatSak.EventScreen,
        commonError: CommonError,
        retryAction: () -> Unit,
        dismissAction: () -> Unit,
        @StringRes dialogDescription: Int,
        isAccountSelectionAvailable: Boolean
    ) = commonError.handle {
        alert(context, dialogDescription, AuthStrings.retryButton to retryAction, AuthStrings.errorButton to dismissAction)
    }

    /** Tells why the chosen account may not confirm; either button runs its action. */
    fun showUserAlert(
        context: Context,
        positiveCloseAction: () -> Unit,
        negativeCloseAction: () -> Unit,
        @StringRes dialogDescription: Int
    ) = alert(context, dialogDescription, AuthStrings.errorButton to positiveCloseAction, AuthStrings.cancelButton to negativeCloseAction)

    private fun alert(context: Context, @StringRes message: Int, positive: Pair<Int, () -> Unit>, negative: Pair<Int, () -> Unit>) {
        AlertDialog.Builder(context)
            .setTitle(AuthStrings.errorTitle)
            .setMessage(message)
            .setPositiveButton(positive.first) { _, _ -> positive.second() }
            .setNegativeButton(negative.first) { _, _ -> negative.second() }
            .setCancelable(false)
            .show()
    }
}
