package com.vk.auth.base

import com.vk.auth.main.AuthStorage

/**
 * The logins that signed in on this device, the latest first.
 */
class LoginState(private val storage: AuthStorage) {

    fun getLogins(): List<String> = storage.get(KEY_LOGINS)?.split('\n')?.filter { it.isNotEmpty() }.orEmpty()

    fun addLogin(login: String) {
        storage.put(KEY_LOGINS, (listOf(login) + getLogins().filter { it != login }).joinToString("\n"))
    }

    private companion object {
        const val KEY_LOGINS = "__VkConnect_Logins__"
    }
}
