package ru.evtatia.sdk.two_fa.utils

import android.content.Context
import ru.evtatia.sdk.auth.R

/** The text a 2FA screen shows for an error: the given fallback, else a general one. */
class ErrorMessageMapper(private val context: Context) {
    fun map(error: Throwable, fallback: String?): String =
        if (error is WrongCodeException) context.getString(R.string.two_fa_wrong_code) else fallback ?: context.getString(R.string.auth_error_technical)
}

/** The server did not accept the code. */
class WrongCodeException : Exception("wrong code")
