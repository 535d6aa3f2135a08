/*
 * A screen telling the user that account migration is unavailable, offering a way back and a
 * support link. `onCreate` hides the keyboard, and `onCreateView` inflates the layout through the
 * inflater wrapper. `onViewCreated` sets the toolbar picture and the subtitle, then wires the
 * click handlers. The toolbar's navigation icon and the "try another number" view both hide the
 * keyboard and go back through the activity's `onBackPressed`. The support button opens the
 * support link from `VkClientAuthLib.legalInfo` through the links bridge.
 */
package com.vk.auth.ui.odnoklassniki

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.auth.common.R
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.utils.AuthPictureProvider
import com.vk.auth.utils.AuthUtils
import com.vk.superapp.bridges.superappLinksBridge
import com.vk.superapp.core.ui.component.BaseFragment
import com.vk.superapp.utils.applyInflaterWrapper

class VkAccountMigrationUnavailableFragment : BaseFragment() {

    private lateinit var supportButton: View
    private lateinit var tryAnotherPhoneButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AuthUtils.hideKeyboard(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.applyInflaterWrapper().inflate(R.layout.account_migration_unavailable_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe call skips setting the picture if the layout has no view with this id.
        view.findViewById<VkAuthToolbar?>(R.id.toolbar)?.setPicture(AuthPictureProvider.getToolbarPicture(requireContext()))

        supportButton = view.findViewById(R.id.support_button)
        tryAnotherPhoneButton = view.findViewById(R.id.try_another_number_text_view)

        // The subtitle format string takes a second string resource as its argument.
        view.findViewById<TextView>(R.id.subtitle_text_view).text =
            getString(
                R.string.account_migration_unavailable_subtitle,
                getString(R.string.account_migration_unavailable_subtitle_arg)
            )

        val toolbar = view.findViewById<VkAuthToolbar>(R.id.toolbar)
        toolbar.setNavigationIconVisible(true)
        toolbar.setNavigationOnClickListener {
            AuthUtils.hideKeyboard(it.context)
            requireActivity().onBackPressed()
        }

        // This does the same as the toolbar's navigation click: hide the keyboard, then go back.
        tryAnotherPhoneButton.setOnClickListener {
            AuthUtils.hideKeyboard(it.context)
            requireActivity().onBackPressed()
        }
        supportButton.setOnClickListener {
            // If legal info has no support link, `error` throws `IllegalStateException` with this
            // message at click time instead of opening anything.
            val supportLink = VkClientAuthLib.legalInfo.getSupportServiceLink()
                ?: error("init VkClientLegalInfo with clientSupportServiceLink")
            val uri = Uri.parse(supportLink)
            superappLinksBridge().openUrl(
                context = requireContext(),
                uri = uri
            )
        }
    }

}
