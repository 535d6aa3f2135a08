package games.my.support.internal

import android.os.Bundle
import android.os.ResultReceiver
import games.my.support.MGException
import games.my.support.MGSupportErrors
import games.my.support.MGSupportWidgetConfig
import games.my.support.internal.ui.support.MyGamesSupportActivity
import games.my.support.internal.ui.support.fragment.SupportWebFragment

/**
 * Loads the widget's auth URL into the fragment's web view; an error goes to [receiver] and closes
 * the screen.
 */
internal class SupportWidgetPresenter(
    private val fragment: SupportWebFragment,
    val config: MGSupportWidgetConfig,
    private val loader: WidgetAuthUrlLoader,
    private val receiver: ResultReceiver
) {
    init {
        fragment.presenter = this
    }

    fun onViewCreated() {
        loader.load { url, error ->
            if (url != null) fragment.webView?.loadUrl(url) else onError(error ?: InternalErrors.createInternalError("No widget URL."))
        }
    }

    fun onWebViewError(description: String) {
        onError(MGException(MGSupportErrors.WEB_VIEW_ERROR.code, description))
    }

    private fun onError(error: MGException) {
        receiver.send(MyGamesSupportActivity.RESULT_ERROR, Bundle().apply {
            putInt("error.code", error.code)
            putString("error.message", error.message)
        })
        fragment.activity?.finish()
    }
}
