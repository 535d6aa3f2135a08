package com.vk.silentauth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A service that handed the user's silent token over, with the token it gave. */
@Parcelize
class SilentTokenProviderInfo(val serviceName: String, val serviceToken: String) : Parcelable
