package com.vk.auth.signup

import com.vk.superapp.api.states.VkAuthState

/**
 * A sign-in that needs more of the user's data first: the [signUpFields] still missing (such as "name",
 * "birthday", "password"), the session [sid] and the [authState] that finishes the sign-in.
 */
class VkAdditionalSignUpData(
    val signUpFields: List<String>,
    val sid: String,
    val authState: VkAuthState,
    val authMetaInfo: com.vk.auth.main.VkAuthMetaInfo = com.vk.auth.main.VkAuthMetaInfo()
)
