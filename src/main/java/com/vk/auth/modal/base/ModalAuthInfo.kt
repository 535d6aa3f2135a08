package com.vk.auth.modal.base

import android.os.Parcelable
import com.vk.auth.ui.consent.ConsentScreenInfo
import kotlinx.parcelize.Parcelize

/**
 * A sign-in that another device asks the signed-in user to confirm (a QR code scanned on a site):
 * its session [sessionId] (the QR code's token), the service, the device and where it is, and the
 * account that would confirm it ([userName], [login]). [browserPackage] is the browser that asked,
 * opened again once the sign-in is allowed.
 */
@Parcelize
data class ModalAuthInfo(
    val sessionId: String,
    val serviceName: String,
    val deviceName: String,
    val location: String,
    val ipAddress: String = "",
    val mapUrl: String = "",
    val serviceDescription: String? = null,
    val isPartnerAuth: Boolean = false,
    val title: String? = null,
    val subtitle: String? = null,
    val buttonText: String? = null,
    val avatarUrl: String? = null,
    val appName: String? = null,
    val appId: Int? = null,
    val userName: String? = null,
    val login: String = "",
    val consentScreenInfo: ConsentScreenInfo? = null,
    val logoutData: String? = null,
    val showSwitcher: Boolean = false,
    val browserPackage: String? = null
) : Parcelable {
    /** The avatar of the account that confirms. */
    val authUserAvatar: String? get() = avatarUrl
}
