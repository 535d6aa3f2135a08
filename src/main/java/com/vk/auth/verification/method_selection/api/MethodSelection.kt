package com.vk.auth.verification.method_selection.api

import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes

/** The choice of another verification method for the session [authData] of the login [requestString], instead of [ignoreMethod]. */
class MethodSelectionArgs(val authData: String, val requestString: String, val ignoreMethod: VerificationMethodTypes)

/** What follows the choice: a method, or the restore of the primary factor (offered where given); or the list closed. */
class MethodSelectionCallbacks(
    val onMethodSelected: (VerificationMethodTypes) -> Unit,
    val onPrimaryFactorRestore: (() -> Unit)? = null,
    val onDismiss: () -> Unit = {}
)
