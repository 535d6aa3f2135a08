package com.vk.superapp.api.dto.qr

/** The server's answer to a QR sign-in's confirmation: whether the sign-in on the other device goes on. */
data class QrAuthResult(val isAllowed: Boolean)
