package com.vk.auth.modal.base

/** The state of the account chosen to confirm a QR sign-in: only a NORMAL one may confirm it. */
enum class SelectedQrUserType {
    NORMAL, BANNED, DELETED, UNAVAILABLE
}
