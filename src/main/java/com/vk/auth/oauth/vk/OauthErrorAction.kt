package com.vk.auth.oauth.vk

import android.content.Context
import android.widget.Toast
import com.vk.auth.utils.ErrorHelper

/** Shows why the VK sign-in page could not be opened. */
internal class OauthErrorAction(private val context: Context, private val throwable: Throwable) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, ErrorHelper.getErrorInfo(context, throwable, true).message, Toast.LENGTH_LONG).show()
    }
}
