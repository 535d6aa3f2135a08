package com.vk.auth.main

import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.models.AuthResult
import com.vk.silentauth.SilentAuthInfo
import io.reactivex.rxjava3.core.Observable

/**
 * Extends the partial token of a silent sign-in with the user's password: [onExtended] gets the sign-in
 * that goes on with the extended token. The ask-password screen that takes the password is not in the
 * build yet, so for now that sign-in fails with the reason and the silent sign-in ends with it.
 */
object VkExtendTokenManager {
    fun extendToken(activity: FragmentActivity, silentAuthInfo: SilentAuthInfo, onExtended: (Observable<AuthResult>) -> Unit) {
        onExtended(Observable.error(IllegalStateException("No password screen to extend the token of ${silentAuthInfo.userId.value} in ${activity.localClassName}")))
    }
}
