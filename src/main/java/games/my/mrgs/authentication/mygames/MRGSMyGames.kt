/*
 * One shared instance, set by init and read by MyGamesLoginController through instance, holds the
 * single pending login callback. login stores the callback, and onRedirect or onCanceled take it
 * and clear it, so each login ends in at most one callback. Server calls run in coroutines on the
 * main dispatcher, and any exception they throw becomes an AuthErrors.apiError.
 */
package games.my.mrgs.authentication.mygames

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import config.AppConfig
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.mygames.internal.api.ServerApi
import games.my.mrgs.authentication.mygames.internal.api.ServerApiImp
import games.my.mrgs.authentication.mygames.internal.ui.CustomTabMainActivity
import games.my.mrgs.authentication.mygames.internal.ui.MyGamesLoginController
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.defaultDeeplinkScheme
import games.my.mrgs.utils.optional.BiConsumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The MyGames sign-in back end. login opens the MyGames login page (params' host, else the manifest's
 * games.my.mrgs.mygames.host) in a browser tab; the page's redirect brings a session token back to
 * CustomTabMainActivity, and the game-services server exchanges it for the credentials.
 */
class MRGSMyGames private constructor(context: Context, private val params: MRGSMyGamesAuthParams) {
    /**
     * Resolved once at construction. If params.host is null the manifest is read, and a missing
     * meta-data value makes manifestHost throw, so init fails instead of a later login.
     */
    private val authHost: String = params.host ?: manifestHost(context)
    /**
     * Built on first use, so AppConfig and the MRGService instance only need to be ready by the
     * first server call, not at init.
     */
    private val api: ServerApi by lazy {
        ServerApiImp(AppConfig.getInstance().appId, (MRGService.getInstance() as MRGServiceImpl).host)
    }
    /**
     * Only one login at a time: a second login before the first ends replaces this callback, and
     * the first is never called.
     */
    private var pending: MRGSLoginCallback? = null

    fun login(activity: Activity, callback: MRGSLoginCallback) {
        MRGSLog.function()
        pending = callback
        // The URL is the host plus a "login" path segment, with client_id and a redirect_uri made
        // of the app's deep link scheme and ://auth. That scheme is what MyGamesLoginController
        // matches to spot the redirect.
        val url = Uri.parse(authHost).buildUpon().appendEncodedPath("login")
            .appendQueryParameter("client_id", params.clientId)
            .appendQueryParameter("redirect_uri", "$defaultDeeplinkScheme://auth").build()
        val extras = Bundle().apply { putString(MyGamesLoginController.KEY_URL, url.toString()) }
        activity.startActivity(
            Intent(activity, CustomTabMainActivity::class.java).putExtra(CustomTabMainActivity.EXTRA_PARAMS, extras)
        )
    }

    /** Whether the MyGames user (or the game's user) has a profile in this project; answered on the main thread. */
    fun isSubscribed(lang: String, sezamId: String?, inGameUserId: String?, callback: BiConsumer<Boolean, MRGSError>) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                callback.accept(api.isSubscribed(lang, sezamId, inGameUserId, authHost), null)
            } catch (e: Exception) {
                callback.accept(null, AuthErrors.apiError(e.message))
            }
        }
    }

    /** The login page's redirect: its session token is exchanged, or its error ends the login. */
    internal fun onRedirect(uri: Uri) {
        // Taking and clearing pending first makes a repeated redirect or a later cancel find null
        // and return.
        val callback = pending ?: return
        pending = null
        val sessionToken = uri.getQueryParameter("sessionToken")
        // An empty token counts as missing. The page's error parameter is reported, or "No session
        // token." when the redirect has none.
        if (sessionToken.isNullOrEmpty()) {
            callback.onError(AuthErrors.apiError(uri.getQueryParameter("error") ?: "No session token."))
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                callback.onSuccess(api.checkAuthentication(sessionToken, authHost, uri.getQueryParameter("userId")))
            } catch (e: Exception) {
                MRGSLog.d("MRGSMyGames checkAuthentication failed: $e")
                callback.onError(AuthErrors.apiError(e.message))
            }
        }
    }

    /** The page was closed before its redirect. */
    internal fun onCanceled() {
        val callback = pending ?: return
        pending = null
        callback.onError(AuthErrors.userCanceled())
    }

    companion object {
        const val META_DATA_HOST = "games.my.mrgs.mygames.host"

        @Volatile
        internal var instance: MRGSMyGames? = null

        /**
         * Each call replaces instance, so a login still pending on the old object can no longer be
         * reached from the login page. The application context keeps no Activity referenced.
         */
        @JvmStatic
        fun init(context: Context, params: MRGSMyGamesAuthParams): MRGSMyGames =
            MRGSMyGames(context.applicationContext, params.copy()).also { instance = it }

        /**
         * Throws IllegalStateException before init.
         */
        @JvmStatic
        fun getInstance(): MRGSMyGames = instance ?: error("MRGSMyGames wasn't initialized.")

        private fun manifestHost(context: Context): String {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return info.metaData?.getString(META_DATA_HOST) ?: error("MyGames login host is not set")
        }
    }
}
