package com.vk.auth.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.vk.auth.common.AuthIds
import com.vk.auth.main.AuthUiManager
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.ui.VkAuthToolbar
import com.vk.registration.funnels.TrackingElement
import com.vk.stat.sak.scheme.SchemeStatSak

/**
 * The base of the sign-in screens: it makes the presenter, inflates the screen with its toolbar and
 * logo, hands the presenter the activity's results and shows the errors that the presenter reports.
 */
abstract class BaseAuthFragment2<P : BaseAuthPresenter<*>> : Fragment(), AuthView {

    lateinit var presenter: P
        private set

    protected var scrollView: NestedScrollView? = null

    protected var toolbar: VkAuthToolbar? = null
        private set

    private var logo: View? = null

    protected val authUiManager: AuthUiManager get() = VkClientAuthLib.authUiManager

    abstract fun createPresenter(savedInstanceState: Bundle?): P

    abstract fun getEventScreen(): SchemeStatSak.EventScreen

    /** The screen's fields whose values the registration funnel reports. */
    open fun getTrackingFields(): List<Pair<TrackingElement.Registration, () -> String>> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter(savedInstanceState)
    }

    protected fun createView(inflater: LayoutInflater, container: ViewGroup?, layoutRes: Int): View =
        inflater.inflate(layoutRes, container, false).also { view ->
            toolbar = view.findViewById(AuthIds.toolbar)
            logo = view.findViewById(AuthIds.logo)
            toolbar?.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        }

    fun getLogo(): View? = logo

    /** The screen's progress view (id progress), where it has one, shows while a request runs. */
    override fun showProgress(show: Boolean) {
        onProgressChanged(show)
        showLoading(show)
    }

    override fun showErrorMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        presenter.detachView()
        toolbar = null
        logo = null
        scrollView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    // The presenter and its saved state.
    fun requirePresenter(): P = presenter

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.saveInstanceState(outState)
    }

    // A screen may show a request's progress its own way: the progress view by default,
    // and no dialog by default.
    open fun onProgressChanged(inProgress: Boolean) {
        view?.findViewById<View>(AuthIds.progress)?.visibility = if (inProgress) View.VISIBLE else View.GONE
    }

    open fun showLoading(loading: Boolean) = Unit
}
