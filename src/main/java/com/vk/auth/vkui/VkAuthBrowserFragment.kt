package com.vk.auth.vkui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.vk.api.sdk.ApiSdkHolder
import com.vk.auth.restore.RestoreNavValue

/**
 * The sign-in site's restore page in a web view: opened from the screen [RestoreNavValue] names, with
 * the partial token ([oauthLink]), access token and login that the restore may go on with.
 */
class VkAuthBrowserFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            loadUrl(pageUrl(requireArguments()))
        }

    companion object {
        private const val KEY_OAUTH_LINK = "oauth_link"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_LOGIN = "login"
        private const val KEY_NAV = "nav"

        fun createArgs(oauthLink: String?, accessToken: String?, login: String?, navValue: RestoreNavValue?): Bundle =
            bundleOf(KEY_OAUTH_LINK to oauthLink, KEY_ACCESS_TOKEN to accessToken, KEY_LOGIN to login, KEY_NAV to navValue?.name)

        /** The restore page on the sign-in site, with the arguments that are set. */
        fun pageUrl(args: Bundle): String {
            val uri = Uri.parse("https://id.${ApiSdkHolder.domain()}/restore").buildUpon()
            mapOf("partial_token" to KEY_OAUTH_LINK, "access_token" to KEY_ACCESS_TOKEN, "login" to KEY_LOGIN, "nav" to KEY_NAV)
                .forEach { (query, key) -> args.getString(key)?.let { uri.appendQueryParameter(query, it) } }
            return uri.build().toString()
        }
    }
}
