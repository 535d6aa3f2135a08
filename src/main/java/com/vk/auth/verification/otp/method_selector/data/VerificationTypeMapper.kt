package com.vk.auth.verification.otp.method_selector.data

import com.vk.auth.verification.method_selection.api.VerificationMethodApi

/** The selector's method of a listed [VerificationMethodApi.VerificationType]. */
fun VerificationMethodApi.VerificationType.toSelectorType(): VerificationMethodTypes = method
