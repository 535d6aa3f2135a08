package ru.evtatia.sdk.guiCompose.theme.style

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The look the host app asks the SDK's screens for. */
@Parcelize
data class ComposeStyle(val dark: Boolean) : Parcelable
