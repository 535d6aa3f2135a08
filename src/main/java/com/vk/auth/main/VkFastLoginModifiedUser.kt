package com.vk.auth.main

import com.vk.silentauth.SilentAuthInfo

/**
 * A user from the fast-login list with the changes made on the device (a new name, say) before the token exchange.
 */
class VkFastLoginModifiedUser(val info: SilentAuthInfo, val firstName: String?, val lastName: String?)
