package ru.evtatia.sdk.auth.api.account.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** The signed-in user's account as the sign-in result hands it back. */
@Serializable
@Parcelize
data class UserAccount(val uid: String, val login: String, val email: String? = null, val phone: String? = null) : Parcelable
