package com.vk.auth.main

import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.screendata.LibverifyScreenData

/**
 * Opens the sign-in screens.
 */
interface AuthRouter : SignUpRouter {
    /** The password of a known login. */
    fun openFullscreenPassword(passwordData: FullscreenPasswordData)

    /** The password as the verification method that the server chose. */
    fun openPasswordVerification(passwordData: FullscreenPasswordData)

    /** The phone's check through libverify. */
    fun openLibverify(libverifyScreenData: LibverifyScreenData)

    // superapp: what the screens that this router opens learned so far.
    fun signUpDataHolder(): SignUpDataHolder = VkClientAuthLib.signUpDataHolder
}
