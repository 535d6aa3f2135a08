/*
 * Bridges the sign-in screen to MRGSMyGames. The screen loads getUrl() and hands each navigation
 * to shouldOverrideUrlLoading, which passes any URL with the app's deep link scheme to the pending
 * login and closes the screen. A close without that redirect cancels the login through dismiss().
 */
package games.my.mrgs.authentication.mygames.internal.ui

import android.net.Uri
import android.os.Bundle
import games.my.mrgs.authentication.internal.WebViewController
import games.my.mrgs.authentication.internal.WebViewInterface
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.internal.defaultDeeplinkScheme

/** Ends the MyGames login page: the app's deep link carries its result to MRGSMyGames; a close cancels. */
internal class MyGamesLoginController(private val view: WebViewInterface, params: Bundle) : WebViewController {
    /**
     * An extras Bundle without the url key gives an empty URL rather than null.
     */
    private val url: String = params.getString(KEY_URL) ?: ""

    override fun getUrl(): String = url

    override fun shouldOverrideUrlLoading(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        // Only the scheme is compared, so any host or path under it ends the login. A null
        // instance drops the result, but the screen still closes.
        if (uri.scheme != defaultDeeplinkScheme) return false
        MRGSMyGames.instance?.onRedirect(uri)
        view.dismiss()
        return true
    }

    override fun dismiss() {
        MRGSMyGames.instance?.onCanceled()
    }

    /**
     * Only the URL is saved; the pending callback is held by MRGSMyGames, not here.
     */
    override fun saveStateToBundle(outState: Bundle) {
        outState.putString(KEY_URL, url)
    }

    companion object {
        const val KEY_URL = "url"
    }
}
