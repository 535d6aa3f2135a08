package com.vk.superapp.multiaccount.api

/** The accounts signed in on this device; [usersForce] reads them from the store again. */
interface MultiAccountData : MultiAccountData2 {
    fun usersForce(): List<MultiAccountUser>
}
