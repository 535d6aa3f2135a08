package com.vk.auth.verification.method_selection.api

import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/** The choice of another verification method for the session [sid] of [login], instead of [currentMethod]. */
class MethodSelectionArgs(val sid: String, val login: String, val currentMethod: VerificationMethodTypes)

/** What follows the choice: a method, or the restore of the primary factor. */
class MethodSelectionCallbacks(
    val onMethodSelected: (VerificationMethodTypes) -> Unit,
    val onPrimaryFactorRestore: () -> Unit
)
