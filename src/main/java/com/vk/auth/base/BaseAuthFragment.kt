package com.vk.auth.base

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.vk.auth.ui.VkAuthToolbar
import com.vk.stat.sak.scheme.SchemeStatSak

/**
 * The base of a sign-in screen that talks to its presenter through a contract: it makes the
 * presenter, lets the toolbar's arrow go back and shows the errors that the presenter reports.
 */
abstract class BaseAuthFragment<P : Any> : Fragment(), AuthView {

    lateinit var presenter: P
        private set

    abstract val eventScreen: SchemeStatSak.EventScreen

    abstract fun createPresenter(savedInstanceState: Bundle?): P

    /** A flag of the screen's experiment changed; a screen without one ignores it. */
    open fun onFlagChanged(flag: Boolean) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter(savedInstanceState)
    }

    protected fun setupToolbar(toolbar: VkAuthToolbar) =
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }

    override fun showErrorMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }
}
