package com.vk.auth.main

import com.vk.auth.restore.RestoreReason

/**
 * Opens the sign-in screens.
 */
interface AuthRouter {
    /** The account's restore, for [reason]. */
    fun openRestore(reason: RestoreReason)
}
