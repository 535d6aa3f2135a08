/*
 * Enumerates three account states, each backed by a lowercase string.
 */
package com.vk.superapp.sessionmanagment.api.domain

enum class UserState(private val value: String) {
    NORMAL("normal"),
    BLOCKED("blocked"),
    DEACTIVATED("deactivated");

    companion object
}
