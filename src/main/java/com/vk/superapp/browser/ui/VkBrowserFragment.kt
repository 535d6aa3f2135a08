/*
 * Hosts a mini app's page as a fragment. onCreateView reads the arguments that newInstance packed,
 * builds the web view, exposes the bridge to the page's script and creates the presenter, which
 * ties itself to the bridge. Lifecycle calls pass on to the presenter's action controller.
 * Activity results go to the presenter first and then to registered listeners. onDestroyView tears
 * the chain down, from the controller to the web view.
 */
package com.vk.superapp.browser.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.vk.navigation.ActivityResultListener
import com.vk.superapp.api.dto.app.WebApiApplication
import com.vk.superapp.browser.internal.bridges.js.JsVkBrowserBridge
import com.vk.superapp.browser.internal.delegates.BrowserPresenter
import com.vk.superapp.api.dto.personal.BannerType
import com.vk.superapp.browser.ui.discount.PersonalDiscountModalBottomSheet
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A mini app's page: a web view whose script reaches the kit through [JsVkBrowserBridge], served by
 * a [BrowserPresenter] for the app.
 */
class VkBrowserFragment : Fragment(), VkBrowserView {

    override val disposables = CompositeDisposable()

    /**
     * Copy-on-write, so a listener that removes itself while results are being delivered does not
     * disturb the iteration.
     */
    private val resultListeners = java.util.concurrent.CopyOnWriteArrayList<ActivityResultListener>()

    override fun addActivityResultListener(listener: ActivityResultListener) {
        resultListeners.add(listener)
    }

    override fun removeActivityResultListener(listener: ActivityResultListener) {
        resultListeners.remove(listener)
    }

    override val browser get() = checkNotNull(bridge) { "The page is not shown" }

    override val hostContext get() = requireActivity()

    private var presenter: BrowserPresenter? = null
    private var webView: WebView? = null

    /** The bridge that the page calls, while the page is shown. */
    var bridge: JsVkBrowserBridge? = null
        private set

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val webView = WebView(requireContext()).also { webView = it }
        webView.settings.javaScriptEnabled = true
        // The bridge is added to the web view before the URL loads, so the page's script finds it
        // under JsVkBrowserBridge.NAME from its first run.
        val bridge = JsVkBrowserBridge().also { it.webView = webView; bridge = it }
        webView.addJavascriptInterface(bridge, JsVkBrowserBridge.NAME)
        // The presenter is made before loadUrl because its init sets the bridge's presenter, so
        // calls from the page have a presenter to reach. The app and ref come from the arguments,
        // and app stays null when the bundle holds none.
        presenter = BrowserPresenter(args.getLong(KEY_APP_ID), this, args.getString(KEY_APP_NAME).orEmpty(), bridge)
            .apply { app = androidx.core.os.BundleCompat.getParcelable(args, KEY_APP, WebApiApplication::class.java) }
            .apply { setRef(args.getString(KEY_REF)) }
        webView.loadUrl(args.getString(KEY_URL).orEmpty())
        return webView
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter's commands see the result first, then every listener that a handler
        // registered.
        presenter?.onActivityResult(requestCode, resultCode, data)
        resultListeners.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    // Leaving the page (back) first lets the app's suggestion for its close show; else the page is left.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The suggestion's callback disables this callback before dispatching back again,
                // so the second dispatch skips it and the default back handling runs. With no
                // presenter, or a null result from the call, the run branch does the same at once.
                presenter?.actionController?.checkAutoAddSuggestion {
                    isEnabled = false
                    activity?.onBackPressedDispatcher?.onBackPressed()
                } ?: run { isEnabled = false; activity?.onBackPressedDispatcher?.onBackPressed() }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        presenter?.actionController?.onResume()
    }

    override fun onPause() {
        presenter?.actionController?.onPause()
        super.onPause()
    }

    /**
     * Teardown order: the action controller and the page's requests stop first, then the presenter
     * unhooks itself from the bridge. Only after that are the bridge and the web view released and
     * destroyed.
     */
    override fun onDestroyView() {
        presenter?.actionController?.release()
        disposables.clear()
        presenter?.onDestroy()
        presenter = null
        bridge?.release()
        bridge?.webView = null
        bridge = null
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    // The action menu over the page, for the app this page belongs to.
    override fun showActionMenu(disabledActions: List<String>) {
        val args = requireArguments()
        // The menu's app is built from the id and name in the arguments, not from the presenter's
        // app.
        val app = WebApiApplication(args.getLong(KEY_APP_ID), args.getString(KEY_APP_NAME).orEmpty())
        com.vk.superapp.browser.internal.ui.menu.action.ActionMenuSheet(requireContext(), app, disabledActions).show()
    }

    // The personal discount sheet over the page: the user's best discount; its links open in the browser.
    override fun showPersonalDiscount(url: String) {
        val presenter = presenter ?: return
        // Adds the discount style to the activity's theme; because force is false, attributes that
        // are already set are not overridden.
        val activity = requireActivity().apply { theme.applyStyle(com.vk.superapp.browser.R.style.VkSuperappPersonalDiscount, false) }
        val open = { link: String -> com.vk.superapp.bridges.BrowserBridge.openUrl(activity, Uri.parse(link)) }
        PersonalDiscountModalBottomSheet.PersonalDiscountSheetBuilder(activity, presenter, object : PersonalDiscountModalBottomSheet.DiscountProvider {
            // A fetch whose data has no discount fails with "No personal discount"; the result is
            // delivered on the main thread.
            override fun getDiscount() = presenter.actionController.fetchPersonalData()
                .map { checkNotNull(it.discount) { "No personal discount" } }
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        }, object : PersonalDiscountModalBottomSheet.DiscountCallback {
            override fun onDiscountLoaded(bannerType: BannerType?) = Unit
            override fun onLinkOpened(url: String) = open(url)
            override fun onBalanceFilled(url: String, bannerType: BannerType?) = open(url)
            override fun onDismissed(isDismissed: Boolean, result: PersonalDiscountModalBottomSheet.DialogResult?) = Unit
            override fun onCancelled() = Unit
        }).show("personal_discount")
    }

    companion object {
        private const val KEY_REF = "ref"
        private const val KEY_APP_ID = "app_id"
        private const val KEY_APP_NAME = "app_name"
        private const val KEY_URL = "url"
        private const val KEY_APP = "app"

        /** The page of [app] at [url]; [ref] (where the user came from) goes to the page as "ref". */
        fun newInstance(app: WebApiApplication, url: String, ref: String?): VkBrowserFragment {
            // A non-null ref is appended as a query parameter: url "index.html" with ref "menu"
            // gives "index.html?ref=menu", and a url already ending in "?a=1" gets "&ref=menu". A
            // null ref leaves the url as it is. The ref is also stored raw under KEY_REF.
            val pageUrl = ref?.let { Uri.parse(url).buildUpon().appendQueryParameter("ref", it).build().toString() } ?: url
            return VkBrowserFragment().apply {
                arguments = bundleOf(KEY_APP to app, KEY_APP_ID to app.id, KEY_APP_NAME to app.title, KEY_URL to pageUrl, KEY_REF to ref)
            }
        }
    }
}
