package com.vk.auth.main

import android.os.Bundle

/** The keys of the auto-login's values in the host's sign-in settings' extras. */
const val KEY_AUTOLOGIN_ID = "autologin_id"
const val KEY_EVENT_DURATION = "event_duration"

/** The auto-login's id; null: none. */
fun Bundle.autologinId(): String? = getString(KEY_AUTOLOGIN_ID)

/** When the auto-login started (ms); null: not set. */
fun Bundle.eventDuration(): Long? = if (containsKey(KEY_EVENT_DURATION)) getLong(KEY_EVENT_DURATION) else null
