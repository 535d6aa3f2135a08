package com.vk.auth.main

import com.vk.superapp.api.dto.account.AccountProfile

/**
 * The signed-in user's profile as last fetched.
 */
class ProfileStorage {
    @Volatile
    var profile: AccountProfile? = null
        private set

    fun save(profile: AccountProfile) {
        this.profile = profile
    }
}
