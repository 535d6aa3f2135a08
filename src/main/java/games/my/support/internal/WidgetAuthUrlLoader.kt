/*
 * Produces the widget's auth URL in a task run by ThreadUtils2.execute2 and reports it to a
 * WidgetUrlCallback through runOnMainThread2. With a non-empty authCode in the config the URL is
 * built at once; otherwise the credential provider is asked with a 30-second limit, and
 * CredentialCallback receives that result. Results delivered from this class are passed as (url,
 * null) on success or (null, error) on failure.
 */
package games.my.support.internal

import android.os.Build
import games.my.support.MGSupportWidgetConfig
import games.my.support.provider.MGWidgetCredentialProvider
import java.util.concurrent.TimeUnit

internal class WidgetAuthUrlLoader(
    val host: AuthUrlBuilder,
    private val config: MGSupportWidgetConfig,
    private val provider: MGWidgetCredentialProvider?
) {

    fun load(callback: WidgetUrlCallback) {
        ThreadUtils2.execute2(false, Runnable { loadUrl(this, callback) })
    }

    @Suppress("TooGenericExceptionCaught")
    private companion object {
        private fun loadUrl(loader: WidgetAuthUrlLoader, callback: WidgetUrlCallback) {
            val page = loader.config.page.path
            val osVersion = Build.VERSION.RELEASE
            // An authCode skips the provider even when one was given; null and empty both count as
            // missing.
            if (loader.config.authCode.isNullOrEmpty()) {
                val provider = loader.provider
                if (provider == null) {
                    ThreadUtils2.runOnMainThread2 { invokeNoProvider(callback) }
                } else {
                    try {
                        // Only an exception thrown while starting the request is caught here; the
                        // later result goes to CredentialCallback, which receives the callback,
                        // this loader, the page path and the OS version.
                        NetworkUtils.requestWithTimeout(
                            provider, 30_000L, TimeUnit.MILLISECONDS,
                            CredentialCallback(callback, loader, page, osVersion)
                        )
                    }  catch (e: Exception) {
                        ThreadUtils2.runOnMainThread2 { invokeError(callback, e) }
                    }
                }
            } else {
                // The code, page path, the fixed platform "Android" and Build.VERSION.RELEASE go
                // to buildAuthUrl.
                val url = loader.host.buildAuthUrl(
                    loader.config.authCode!!,
                    page,
                    "Android",
                    osVersion
                )
                ThreadUtils2.runOnMainThread2 { invokeSuccess(callback, url) }
            }
        }

        private fun invokeSuccess(callback: WidgetUrlCallback, url: String) {
            callback.invoke(url, null)
        }

        private fun invokeNoProvider(callback: WidgetUrlCallback) {
            callback.invoke(null, InternalErrors.createInternalError("No ${MGWidgetCredentialProvider::class} credential provider was added."))
        }

        private fun invokeError(callback: WidgetUrlCallback, e: Exception) {
            // Falls back to toString when the exception has no message, so the error text is never
            // null.
            callback.invoke(null, InternalErrors.createInternalError(e.message ?: e.toString()))
        }
    }
}
