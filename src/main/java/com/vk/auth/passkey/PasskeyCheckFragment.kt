/*
 * Shows a sign-in screen for checking a passkey. It reads a PasskeyCheckInfo from its arguments,
 * hands it to a PasskeyCheckPresenter, and then only renders what the presenter asks for: a state,
 * a progress dialog or the verification method picker. Views are bound in onCreateView; the
 * presenter is attached and told the view is ready in onViewCreated; on detach the presenter is
 * notified and the dialog destroyed. Button clicks and picker choices go straight back to the
 * presenter.
 */
package com.vk.auth.passkey

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.vk.auth.base.BaseAuthFragment
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.utils.AuthPictureProvider
import com.vk.auth.verification.method_selection.api.MethodSelectionArgs
import com.vk.auth.verification.method_selection.api.MethodSelectionCallbacks
import com.vk.auth.verification.method_selection.impl.MethodSelectionDelegate
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.core.extensions.makeGone
import com.vk.core.extensions.makeVisible
import com.vk.core.extensions.setClickListener
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.ui.LoadingDialog

class PasskeyCheckFragment : BaseAuthFragment<PasskeyCheckPresenterContract>(), PasskeyCheckView {
    /**
     * These lateinit fields are assigned only in onCreateView, so a call to showState or
     * setProgressVisible before that throws UninitializedPropertyAccessException.
     */
    private lateinit var progressDialog: LoadingDialog
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var retryButton: Button
    private lateinit var alternativeButton: Button
    private val methodSelector = MethodSelectionDelegate()
    /**
     * Both picker outcomes, a chosen method or a dismissal, go back to the presenter, which
     * decides the next step.
     */
    private val methodSelectionCallbacks = MethodSelectionCallbacks(
        onMethodSelected = { presenter.onMethodSelected(it) },
        onDismiss = { presenter.onMethodSelectionDismissed() }
    )

    override val eventScreen: SchemeStatSak.EventScreen
        get() = SchemeStatSak.EventScreen.OTHER

    override fun showMethodSelector() {
        // API 33 and above use the typed getParcelable, older versions the deprecated untyped one;
        // either way a missing CHECK_ARGS entry fails with a NullPointerException at the !!.
        val args = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(Arguments.CHECK_ARGS, PasskeyCheckInfo::class.java)
        } else {
            arguments?.getParcelable(Arguments.CHECK_ARGS)
        }!!
        // The picker gets the same auth data and request string but leaves out passkey, so it
        // offers only the other verification methods.
        @Suppress("DEPRECATION")
        methodSelector.show(
            fragmentManager = requireActivity().supportFragmentManager,
            callbacks = methodSelectionCallbacks,
            args = MethodSelectionArgs(
                authData = args.authData,
                requestString = args.requestString,
                ignoreMethod = VerificationMethodTypes.PASSKEY
            )
        )
    }

    @Suppress("DEPRECATION")
    override fun createPresenter(savedInstanceState: Bundle?): PasskeyCheckPresenterContract {
        val checkInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(Arguments.CHECK_ARGS, PasskeyCheckInfo::class.java)
        } else {
            arguments?.getParcelable(Arguments.CHECK_ARGS)
            }!!
        // The presenter is built from the same CHECK_ARGS entry that showMethodSelector reads, and
        // gets the hosting activity rather than the fragment.
        return PasskeyCheckPresenter(checkInfo, requireActivity())
    }

    override fun onFlagChanged(flag: Boolean) {
        //do nothing
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = LayoutInflater.from(context).inflate(AuthLayouts.passkey_check_fragment, container, false)

        // A new progress dialog is created with each view and released through destroy in
        // onDetach.
        progressDialog = LoadingDialog(SuperappBridges.getUiRouter().createProgressDialog(requireActivity(), false))
        val toolbar = view.findViewById<VkAuthToolbar>(AuthIds.toolbar)
        toolbar.setPicture(AuthPictureProvider.getPicture(requireContext()))
        setupToolbar(toolbar)

        title = view.findViewById(AuthIds.passkey_failed_attempt_title)
        subtitle = view.findViewById(AuthIds.passkey_failed_attempt_subtitle)
        // Clicks are only relayed; what retry and the alternative do is decided by the presenter.
        retryButton = view.findViewById<Button>(AuthIds.passkey_failed_attempt_retry).apply {
            setClickListener { presenter.onRetryClick() }
        }
        alternativeButton = view.findViewById<Button>(AuthIds.passkey_failed_attempt_alternative).apply {
            setClickListener { presenter.onAlternativeClick() }
        }

        return view
    }

    override fun setProgressVisible(visible: Boolean) {
        if (visible) {
            progressDialog.show()
        } else {
            progressDialog.dismiss()
        }
    }

    /**
     * Title and subtitle come from every state; only FailedState shows both buttons with its own
     * labels, and any other state hides them.
     */
    override fun showState(state: PasskeyCheckState) {
        title.text = getString(state.titleRes)
        subtitle.text = getString(state.subtitleRes)
        when (state) {
            is PasskeyCheckState.FailedState -> {
                retryButton.makeVisible()
                retryButton.text = getString(state.retryTextRes)
                alternativeButton.makeVisible()
                alternativeButton.text = getString(state.alternativeTextRes)
            }
            else -> {
                retryButton.makeGone()
                alternativeButton.makeGone()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The presenter is notified before the progress dialog is destroyed.
        presenter.onDetach()
        progressDialog.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attachView must come before onViewReady so the presenter has a view to render into when
        // it starts.
        presenter.attachView(this)
        presenter.onViewReady()
    }

    companion object {
        /**
         * Callers build the fragment's arguments here; both createPresenter and showMethodSelector
         * read the info back under CHECK_ARGS.
         */
        fun createArguments(info: PasskeyCheckInfo) = bundleOf(
            Arguments.CHECK_ARGS to info
        )
    }

    private object Arguments {
        const val CHECK_ARGS = "passkey_check_info"
    }
}
