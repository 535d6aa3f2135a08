package com.vk.auth.ui.fastlogin

/** What a fast-login view goes through: its states by what it shows. */
interface VkFastLoginStateChangeListener {
    enum class State {
        NO_DATA,
        LOADING,
        LOADED_USERS,
        PROVIDED_USER,
        ENTER_LOGIN,
        ENTER_PHONE
    }
}
