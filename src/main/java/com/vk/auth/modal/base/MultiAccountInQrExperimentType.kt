/*
 * Maps the experiment's string values to constants; fromValue needs an exact match and returns
 * null for null or unknown strings.
 */
package com.vk.auth.modal.base

enum class MultiAccountInQrExperimentType(private val value: String) {
    BUTTON("button"),
    DROP_DOWN_TOP("dropdown_top"),
    DROP_DOWN_BOTTOM("dropdown_bottom");

    companion object {
        fun fromValue(value: String?): MultiAccountInQrExperimentType? {
            return entries.find { it.value == value }
        }
    }
}
