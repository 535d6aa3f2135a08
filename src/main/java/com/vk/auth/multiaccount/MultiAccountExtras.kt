package com.vk.auth.multiaccount

import android.os.Bundle
import com.vk.superapp.multiaccount.api.MultiAccountEntryPoint

/** The key of the switcher's entry point in a sign-in's extras. */
const val KEY_MULTI_ACCOUNT_ENTRY_POINT = "multi_account_entry_point"

/** Where the multi-account switcher that led to this sign-in was opened; null: no switcher. */
@Suppress("DEPRECATION")
fun Bundle.entryPoint(): MultiAccountEntryPoint? = getSerializable(KEY_MULTI_ACCOUNT_ENTRY_POINT) as? MultiAccountEntryPoint
