package com.vk.superapp.api.dto.restore

/**
 * A sign-in from another device that waits for the account owner's answer: its [status], where it
 * comes from ([device], [place]), when ([time], seconds since the epoch) and the header to show.
 */
class VkRestoreInstantAuth(
    val status: Status,
    val device: String?,
    val place: String?,
    val time: Long?,
    val headerTitle: String?,
    val headerSubtitle: String?,
    val headerImage: String?
) {
    enum class Status { WAIT_CONFIRMATION, ALREADY_ALLOWED, ALREADY_DENIED }
}
