/*
 * create sets the icon, title and subtitle on the instance's fields, not on arguments.
 * onSaveInstanceState writes them to the saved state and onCreateDialog reads them back, so a
 * recreated sheet keeps its content. onCreateDialog then copies them into params before calling
 * the base implementation.
 */
package com.vk.permission.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.vk.core.ui.bottomsheet.BottomSheet

/** The sheet that tells why a permission is asked for: an icon, a title and a subtitle over its two buttons. */
class PermissionDialog : BottomSheet() {
    @DrawableRes private var icon = 0
    private var title: CharSequence = ""
    private var subtitle: CharSequence = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A sheet recreated by the system starts with icon 0 and empty texts. Keys missing from
        // the bundle keep the current values.
        savedInstanceState?.let {
            icon = it.getInt(STATE_ICON, icon)
            title = it.getCharSequence(STATE_TITLE, title)
            subtitle = it.getCharSequence(STATE_SUBTITLE, subtitle)
        }
        // icon must name a drawable resource, since getDrawable resolves it here.
        params.icon = ContextCompat.getDrawable(requireContext(), icon)
        params.iconVisible = true
        params.title = title
        params.message = subtitle
        params.centered = true
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_ICON, icon)
        outState.putCharSequence(STATE_TITLE, title)
        outState.putCharSequence(STATE_SUBTITLE, subtitle)
    }

    companion object {
        private const val STATE_ICON = "permission_dialog_icon"
        private const val STATE_TITLE = "permission_dialog_title"
        private const val STATE_SUBTITLE = "permission_dialog_subtitle"

        /**
         * The values live only in fields, so only the saved state carries them across recreation.
         */
        fun create(@DrawableRes icon: Int, title: CharSequence, subtitle: CharSequence) = PermissionDialog().also {
            it.icon = icon
            it.title = title
            it.subtitle = subtitle
        }
    }
}
