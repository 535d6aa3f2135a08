package com.vk.superapp.ext

import com.google.android.material.R
import com.vk.core.ui.bottomsheet.ModalBottomSheet

/**
 * The kit's look for a sheet: the light bottom-sheet dialog theme.
 */
fun ModalBottomSheet.Builder.withSuperappStyle(): ModalBottomSheet.Builder =
    setTheme(R.style.Theme_Design_Light_BottomSheetDialog)

// The kit's look with the default content padding, under the names the sign-in sheets use.
fun ModalBottomSheet.Builder.withDefaultStyle(): ModalBottomSheet.Builder = withSuperappStyle().setDefaultStyle()

fun ModalBottomSheet.Builder.applyStyle(): ModalBottomSheet.Builder = withDefaultStyle()
