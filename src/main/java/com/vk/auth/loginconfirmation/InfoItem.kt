package com.vk.auth.loginconfirmation

/** One detail of the sign-in to confirm: its [title] (device, place, time) and [value]. */
internal data class InfoItem(val title: String, val value: String)
