package com.vk.superapp.core.ui.component

import androidx.fragment.app.DialogFragment

/**
 * Gives a kit's sheet fragment the kit's bottom-sheet dialog theme; made before the fragment's
 * onCreate, for that effect only.
 */
class RationaleRequest(fragment: DialogFragment) {
    init {
        fragment.setStyle(DialogFragment.STYLE_NORMAL, com.google.android.material.R.style.Theme_Design_Light_BottomSheetDialog)
    }
}
