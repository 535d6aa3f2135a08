package com.vk.auth.ui.consent

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import com.vk.auth.common.R
import com.vk.core.ui.bottomsheet.ModalBottomSheet

/** The consent in full: its text and each access that the service asks for, one a line. */
class VkConsentScreenBottomSheetFragment : ModalBottomSheet() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val info = requireArguments().getParcelable<ConsentScreenInfo>(INFO)!!
        val text = TextView(requireContext()).apply {
            id = R.id.vk_consent_text
            text = (listOfNotNull(info.text) + info.scopes.map { "• " + it.title }).joinToString("\n")
        }
        setCustomView(text)
        return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        private const val INFO = "consent_info"

        /** [logoutData] is the service's sign-out, kept with the consent. */
        fun newInstance(info: ConsentScreenInfo, logoutData: String?) = VkConsentScreenBottomSheetFragment().apply {
            arguments = bundleOf(INFO to info, "logout_data" to logoutData)
        }
    }
}
