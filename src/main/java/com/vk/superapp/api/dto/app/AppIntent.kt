package com.vk.superapp.api.dto.app

/**
 * A kind of message a group may send, with the subscriptions the request names for it.
 */
data class AppIntent(val name: String, val subscribeIds: List<Int> = emptyList()) {
    companion object {
        fun parse(intents: List<String>, subscribeIds: List<Int>?): List<AppIntent> =
            intents.map { AppIntent(it, subscribeIds.orEmpty()) }
    }
}
