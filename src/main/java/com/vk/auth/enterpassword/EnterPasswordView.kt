package com.vk.auth.enterpassword

import com.vk.auth.base.AuthView
import io.reactivex.rxjava3.core.Observable

/** The sign-up's password screen: the password twice, its strength and its errors. */
interface EnterPasswordView : AuthView {
    /** Puts back the [password] and its [confirmPassword] typed before. */
    fun restorePasswords(password: String, confirmPassword: String)

    /** The password field's text, at each change. */
    fun textChanges(): Observable<TextChange>

    fun setSubmitEnabled(enabled: Boolean)

    fun showMinLengthError(minLength: Int)

    fun showPasswordMismatch()

    fun clearPasswordError()

    /** The server refuses the password, for [message]. */
    fun showInvalidPassword(message: String)

    /** The server allows the password but finds it weak, for [message]. */
    fun showWarning(message: String)

    /** The server finds the password strong. */
    fun onPasswordAccepted()

    /** A change of a text field: its [text] now. */
    class TextChange(private val text: CharSequence) {
        fun text(): CharSequence = text
    }
}
