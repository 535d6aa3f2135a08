package com.vk.auth

import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.screendata.VerificationScreenData

/**
 * The code check that follows a code request: for a sign-in ([isLogin]) or not, on the screen data
 * [verificationScreenData] in session [validationInfo], through libverify where
 * [libverifyScreenData] is given.
 */
class VkValidatePhoneRouterInfo(
    val isLogin: Boolean,
    val verificationScreenData: VerificationScreenData,
    val validationInfo: String,
    val libverifyScreenData: LibverifyScreenData?,
    val authMetaInfo: VkAuthMetaInfo
)
