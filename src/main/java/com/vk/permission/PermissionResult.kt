package com.vk.permission

import androidx.fragment.app.FragmentActivity

/**
 * Emitted on [PermissionHelper.permissionResults] when a request through the permission fragment ends.
 */
data class PermissionResult(val activity: FragmentActivity, val permissions: List<String>)

/**
 * A request that the permission fragment runs.
 */
class PermissionRequestArgs(
    val requiredPermissions: Array<out String>,
    val allPermissions: Array<out String>,
    val grantCallback: (List<String>) -> Unit,
    val denyCallback: (List<String>) -> Unit,
    val rationaleSettingsResId: Int
)
