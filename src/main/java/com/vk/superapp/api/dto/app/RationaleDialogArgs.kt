package com.vk.superapp.api.dto.app

/**
 * What a mini app may do for the user: the permissions it was granted and the scopes of its access.
 */
class RationaleDialogArgs(
    val permissions: List<String>,
    val scopes: List<Scope>?,
    val appName: String?,
    val appIcon: String?
) {
    class Scope(val name: String, val description: String? = null)
}
