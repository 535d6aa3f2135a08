package com.vk.superapp.api.dto.account

/** The toggles that the server has for the keys asked. */
class AccountToggles(val toggles: List<Toggle>) {
    class Toggle(val key: String, val enabled: Boolean, val value: String?)
}
