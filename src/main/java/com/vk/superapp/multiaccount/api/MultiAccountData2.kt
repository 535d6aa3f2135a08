package com.vk.superapp.multiaccount.api

/**
 * The accounts signed in on this device, read afresh at each call.
 */
fun interface MultiAccountData2 {
    fun users(): List<MultiAccountUser>
}
