/*
 * Confirms a sign-in whose numeric code comes in the arguments: the presenter loads the sign-in
 * and drives this view. The view switches among three parts of one layout (progress, content and
 * status), and showPart keeps exactly one of them visible. While an answer is sent, both buttons
 * are disabled until hideActionInProgress restores their labels. The status button retries after
 * an error and closes otherwise, and it reports back through onStatusResult. Views are looked up
 * by id on each call, not cached.
 */
package com.vk.auth.loginconfirmation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.R
import com.vk.stat.sak.scheme.SchemeStatSak

/**
 * The confirmation of a sign-in from another device by its code: the sign-in's details, then allow
 * or deny, and the status that the answer ended on.
 */
internal class VkLoginConfirmationFragment : BaseAuthFragment2<VkLoginConfirmationPresenter>(), VkLoginConfirmationView {

    /**
     * requireArguments throws when the fragment has no arguments. A bundle without the code key
     * reads as 0 through getInt.
     */
    override fun createPresenter(savedInstanceState: Bundle?) =
        VkLoginConfirmationPresenter(requireContext(), requireArguments().getInt(KEY_CODE))

    override fun getEventScreen() = SchemeStatSak.EventScreen.ENTRY_ASK_CONFIRM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container, R.layout.vk_auth_login_confirmation)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners are set before attachView, so the presenter's first view calls meet
        // buttons that are already wired.
        allowButton().setOnClickListener { presenter.onAllowClick() }
        denyButton().setOnClickListener { presenter.onDenyClick() }
        presenter.attachView(this)
    }

    /**
     * The button is looked up on each call. requireView throws once the view is destroyed, which
     * is why hideActionInProgress checks view first.
     */
    private fun allowButton() = requireView().findViewById<Button>(R.id.vk_auth_login_confirmation_allow)

    private fun denyButton() = requireView().findViewById<Button>(R.id.vk_auth_login_confirmation_deny)

    /** Shows the one part of the screen with [id]: the progress, the sign-in or the status. */
    private fun showPart(id: Int) = listOf(
        R.id.vk_auth_login_confirmation_progress, R.id.vk_auth_login_confirmation_content, R.id.vk_auth_login_confirmation_status
    ).forEach { requireView().findViewById<View>(it).visibility = if (it == id) View.VISIBLE else View.GONE }

    /** Shows the status [text] with the button [action] that does [onClick]. */
    private fun showStatusText(text: Int, action: Int, onClick: () -> Unit) {
        showPart(R.id.vk_auth_login_confirmation_status)
        // Both the text and the action are string resource ids, set through setText.
        requireView().findViewById<TextView>(R.id.vk_auth_login_confirmation_status_text).setText(text)
        requireView().findViewById<Button>(R.id.vk_auth_login_confirmation_status_button).apply {
            setText(action)
            // Replaces the previous listener, so the button does only the latest status's action.
            setOnClickListener { onClick() }
        }
    }

    override fun showLoading() = showPart(R.id.vk_auth_login_confirmation_progress)

    /**
     * A load failure offers only closing. This button calls close directly, without going through
     * the presenter.
     */
    override fun showLoadingError() = showStatusText(R.string.vk_auth_login_confirmation_load_error, R.string.vk_auth_login_confirmation_close) { close() }

    /**
     * Same message as showLoadingError, but the button runs onRetry instead of closing.
     */
    override fun showRetry(onRetry: () -> Unit) =
        showStatusText(R.string.vk_auth_login_confirmation_load_error, R.string.vk_auth_login_confirmation_retry, onRetry)

    /** The header's picture ([image]) is not shown. */
    override fun showHeader(title: String?, subtitle: String?, image: String?) {
        // Switches to the content part first. A null title clears the title line, while a null or
        // empty subtitle hides its line.
        showPart(R.id.vk_auth_login_confirmation_content)
        requireView().findViewById<TextView>(R.id.vk_auth_login_confirmation_title).text = title
        requireView().findViewById<TextView>(R.id.vk_auth_login_confirmation_subtitle).apply {
            text = subtitle
            visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun showInfoItems(items: List<InfoItem>) {
        val info = requireView().findViewById<LinearLayout>(R.id.vk_auth_login_confirmation_info)
        // Cleared first, so a second call replaces the rows instead of adding to them. Each item
        // becomes one line such as "Device: Phone".
        info.removeAllViews()
        items.forEach { item -> info.addView(TextView(requireContext()).apply { text = "${item.title}: ${item.value}" }) }
    }

    override fun showAllowInProgress() = showActionInProgress(allowButton())

    override fun showDenyInProgress() = showActionInProgress(denyButton())

    /** Both buttons wait while the answer of [button] is sent. */
    private fun showActionInProgress(button: Button) {
        // Only the pressed button's label changes, but both buttons are disabled, so no second
        // answer can start while one is being sent.
        button.setText(R.string.vk_auth_login_confirmation_sending)
        allowButton().isEnabled = false
        denyButton().isEnabled = false
    }

    override fun hideActionInProgress() {
        // Returns early with no view, since the lookups below use requireView, which would throw
        // then.
        if (view == null) return
        allowButton().apply { isEnabled = true; setText(R.string.vk_auth_login_confirmation_allow) }
        denyButton().apply { isEnabled = true; setText(R.string.vk_auth_login_confirmation_deny) }
    }

    /**
     * An error status's button reads retry and any other status's reads close. Either click passes
     * the same type to onStatusResult. For example, ERROR_DENY shows retry, while SUCCESS_ALLOW
     * shows close.
     */
    override fun showStatus(statusType: VkLoginConfirmationStatusType) = showStatusText(
        statusType.text,
        if (statusType.isError) R.string.vk_auth_login_confirmation_retry else R.string.vk_auth_login_confirmation_close
    ) { presenter.onStatusResult(statusType) }

    override fun resetStatus() = showPart(R.id.vk_auth_login_confirmation_content)

    /** Goes back to the screen below, or closes the host when this is its only screen. */
    override fun close() {
        // With a back stack entry, the fragment pops itself. As the host's only screen, it
        // finishes the activity instead.
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack() else requireActivity().finish()
    }

    companion object {
        private const val KEY_CODE = "code"

        /** The arguments for the confirmation of the sign-in [code]. */
        fun createArgs(code: Int): Bundle = bundleOf(KEY_CODE to code)
    }
}
