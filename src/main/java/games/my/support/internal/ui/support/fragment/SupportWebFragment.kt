/*
 * Builds a WebView in onCreateView with JavaScript and DOM storage on, and keeps it in webView
 * until onDestroyView destroys it. View creation and main-frame load errors go to the presenter. A
 * download becomes an intent to FileDownloaderActivity that carries the URL, content disposition,
 * MIME type and the presenter's localization. The receivers are registered in onStart and
 * unregistered in onStop, so those two must stay paired.
 */
package games.my.support.internal.ui.support.fragment

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import games.my.support.internal.BackHandlingFragment
import games.my.support.internal.DownloadCompleteReceiver
import games.my.support.internal.DownloadStartReceiver
import games.my.support.internal.SupportWidgetPresenter

/**
 * The support widget's web view. Downloads go to [FileDownloaderActivity]; their start and end
 * reach the widget's script through the two receivers while the fragment is started. Back goes
 * back in the widget's history first.
 */
class SupportWebFragment : BackHandlingFragment() {

    /**
     * Exposed to Java as a plain field; it is null before onCreateView and after onDestroyView.
     */
    @JvmField
    var webView: WebView? = null

    internal var presenter: SupportWidgetPresenter? = null

    /**
     * Both receivers are made once with the fragment and are reused for each start and stop.
     */
    private val startReceiver = DownloadStartReceiver(this)
    private val completeReceiver = DownloadCompleteReceiver(this)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only the main frame's failures reach the presenter; failed subresources such as
                // images are ignored.
                if (request.isForMainFrame) presenter?.onWebViewError(error.description.toString())
            }
        }
        view.setDownloadListener { url, _, contentDisposition, mimeType, _ ->
            startActivity(Intent(requireContext(), FileDownloaderActivity::class.java)
                .putExtra(FileDownloaderActivity.EXTRA_URL, url)
                .putExtra(FileDownloaderActivity.EXTRA_CONTENT_DISPOSITION, contentDisposition)
                .putExtra(FileDownloaderActivity.EXTRA_MIME_TYPE, mimeType)
                .putExtra(FileDownloaderActivity.EXTRA_LOCALIZATION, presenter?.config?.localization))
        }
        webView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.onViewCreated()
    }

    override fun onStart() {
        super.onStart()
        val context = requireContext()
        // The start broadcast is limited to this package, so its receiver is not exported. The
        // download complete broadcast comes from the system's download service, so that receiver
        // has to be exported to get it.
        ContextCompat.registerReceiver(context, startReceiver, IntentFilter(ACTION_DOWNLOAD_START), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(context, completeReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
    }

    override fun onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart. Unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        requireContext().unregisterReceiver(startReceiver)
        requireContext().unregisterReceiver(completeReceiver)
        super.onStop()
    }

    override fun interceptsBackPress(): Boolean {
        // Returning false leaves the back press to the default handling when there is no view or
        // no history.
        val view = webView ?: return false
        if (!view.canGoBack()) return false
        view.goBack()
        return true
    }

    override fun onDestroyView() {
        // Destroying the WebView releases its resources; the reference is then dropped because the
        // view is gone.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        const val ACTION_DOWNLOAD_START = "games.my.support.action.DOWNLOAD_START"
    }
}
