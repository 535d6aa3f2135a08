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
        params.icon = ContextCompat.getDrawable(requireContext(), icon)
        params.iconVisible = true
        params.title = title
        params.message = subtitle
        params.centered = true
        return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        fun create(@DrawableRes icon: Int, title: CharSequence, subtitle: CharSequence) = PermissionDialog().also {
            it.icon = icon
            it.title = title
            it.subtitle = subtitle
        }
    }
}
