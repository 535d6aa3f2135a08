/*
 * Shows the agreement page in a web view and reports the user's choice once. onCreate reads
 * ShowOptions and the caller's ResultReceiver from the intent, loads the raw HTML resource the
 * options name, and has HtmlPageBuilder fill it in. It then gives the page's JavaScript a Bridge
 * object under JS_NAME. The page's accept call and the back button both go through answer, which
 * sends the result code and advertising flag to the receiver and finishes the activity.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The agreement screen: HtmlPageBuilder's page in a web view. The page's submit button calls
 * MRGSGDPR.accept(withAdvertising); the answer goes back through the caller's GDPRDialogResultReceiver.
 */
internal class GDPRActivity : Activity() {
    private var receiver: ResultReceiver? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without options there is nothing to show, so the activity closes at once and sends no
        // answer.
        val options: ShowOptions = intent.getParcelableExtra(EXTRA_OPTIONS) ?: return finish()
        receiver = intent.getParcelableExtra(EXTRA_RECEIVER)
        // The page is looked up by name among the app's raw resources, so options.fileName is the
        // resource name without its extension.
        val pageId = resources.getIdentifier(options.fileName, "raw", packageName)
        val html = resources.openRawResource(pageId).bufferedReader().use { it.readText() }
        val page = HtmlPageBuilder(options.projectId, options.publisher, html, options.host, options.localization).build()
        val webView = WebView(this)
        webView.setBackgroundColor(options.backgroundColor)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(Bridge(), JS_NAME)
        webView.webViewClient = object : WebViewClient() {
            // Legal links open in the browser unless the game allows them in the web view.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (options.isExternalLinksInWebViewAllowed) return false
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString())))
                return true
            }
        }
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null)
        setContentView(webView)
    }

    /** Leaving without accepting answers RESULT_CANCELED. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        answer(RESULT_CANCELED, false)
    }

    private fun answer(resultCode: Int, withAdvertising: Boolean) {
        receiver?.send(resultCode, Bundle().apply { putBoolean("ADVERTISING_ACCEPT_RESULT", withAdvertising) })
        // Clearing the receiver means a second call, such as a back press after accepting, sends
        // nothing more.
        receiver = null
        finish()
    }

    private inner class Bridge {
        @JavascriptInterface
        fun accept(withAdvertising: Boolean) {
            // JavaScript interface calls arrive on a web view background thread, so the answer is
            // sent from the UI thread.
            runOnUiThread { answer(RESULT_OK, withAdvertising) }
        }
    }

    companion object {
        const val EXTRA_OPTIONS = "games.my.mrgs.gdpr.options"
        const val EXTRA_RECEIVER = "games.my.mrgs.gdpr.receiver"
        const val JS_NAME = "MRGSGDPR"
    }
}
