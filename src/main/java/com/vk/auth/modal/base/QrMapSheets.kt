package com.vk.auth.modal.base

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import com.vk.auth.common.R
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.superapp.bridges.superappLinksBridge

/**
 * Where the sign-in to confirm comes from: the location and the IP address, with the map of the
 * place opened in the browser on a tap. A [isWarning] sheet marks the place as one to check.
 */
class QrMapSheets : ModalBottomSheet() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val mapUrl = args.getString(MAP_URL).orEmpty()
        val text = TextView(requireContext()).apply {
            id = R.id.vk_qr_map_text
            text = getString(
                if (args.getBoolean(IS_WARNING)) R.string.vk_qr_auth_map_warning else R.string.vk_qr_auth_map,
                args.getString(LOCATION), args.getString(IP_ADDRESS)
            )
            if (mapUrl.isNotEmpty()) setOnClickListener { superappLinksBridge().openUrl(requireContext(), Uri.parse(mapUrl)) }
        }
        setCustomView(text)
        return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        private const val IP_ADDRESS = "ip_address"
        private const val LOCATION = "location"
        private const val MAP_URL = "map_url"
        private const val IS_WARNING = "is_warning"

        fun newInstance(ipAddress: String, locationName: String, mapUrl: String, isWarning: Boolean, authId: String, appId: String) =
            QrMapSheets().apply {
                arguments = bundleOf(IP_ADDRESS to ipAddress, LOCATION to locationName, MAP_URL to mapUrl, IS_WARNING to isWarning,
                    "auth_id" to authId, "app_id" to appId)
            }
    }
}
