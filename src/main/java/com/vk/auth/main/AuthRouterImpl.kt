package com.vk.auth.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.api.sdk.ApiSdkHolder
import com.vk.auth.restore.RestoreReason

/**
 * The router used when the client set none: it opens the library's own sign-in screens.
 */
class AuthRouterImpl(private val context: Context) : AuthRouter {

    /** The restore runs on the sign-in site, opened in the browser with the login typed so far. */
    override fun openRestore(reason: RestoreReason) {
        val uri = Uri.parse("https://id.${ApiSdkHolder.domain()}/restore").buildUpon()
        if (reason is RestoreReason.ForgetPassword && !reason.login.isNullOrEmpty()) {
            uri.appendQueryParameter("login", reason.login)
        }
        context.startActivity(Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
