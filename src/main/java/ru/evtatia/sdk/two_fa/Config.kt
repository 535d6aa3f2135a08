package ru.evtatia.sdk.two_fa

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.evtatia.sdk.two_fa.api.ProcessType

/** What the host gives the 2FA activity: the server process to confirm and its kind. */
@Parcelize
data class Config(val processId: String, val processType: ProcessType) : Parcelable
