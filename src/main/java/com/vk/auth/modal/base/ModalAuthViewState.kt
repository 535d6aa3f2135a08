package com.vk.auth.modal.base

/** What the confirmation sheet shows. */
sealed class ModalAuthViewState {
    object LoadingState : ModalAuthViewState()

    object ErrorState : ModalAuthViewState()

    /**
     * The request's rows ([items], shown as the sheet's list) and the account that confirms it.
     * [qrToken] is the session's token; [domain] is the site named in the attention line.
     */
    data class ContentState(
        val title: String?,
        val description: String?,
        val primaryButtonText: String?,
        val items: List<QrAuthItem>,
        val avatarUrl: String?,
        val appName: String?,
        val ownerName: String?,
        val sessionId: String,
        val consentText: String?,
        val hasMultiAuthSwitcher: Boolean,
        val userName: String? = null,
        val phone: String = "",
        val domain: String? = appName,
        val qrToken: String = sessionId,
        val stepIndex: Int? = null
    ) : ModalAuthViewState() {
        val scopes: List<QrAuthItem> get() = items
    }
}
