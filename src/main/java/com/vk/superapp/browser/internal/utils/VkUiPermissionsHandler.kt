/*
 * Lets callers check a permission once or watch its changes as a stream; each enum value carries a
 * fixed string name.
 */
package com.vk.superapp.browser.internal.utils

import io.reactivex.rxjava3.core.Observable

interface VkUiPermissionsHandler {

    enum class Permissions(private val permissionName: String) {
        GEO("geo_data"),
        PHONE("phone_number"),
        EMAIL("email"),
        MICROPHONE("microphone");

        fun getPermissionName(): String = permissionName
    }

    fun hasPermission(permission: Permissions): Boolean

    fun observePermission(permission: Permissions): Observable<Boolean>

}
