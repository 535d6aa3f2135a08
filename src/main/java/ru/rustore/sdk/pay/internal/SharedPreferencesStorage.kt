/*
 * Holds a SharedPreferences instance privately and exposes no members.
 */
package ru.rustore.sdk.pay.internal

import android.content.SharedPreferences

internal class SharedPreferencesStorage(
    private val sharedPreferences: SharedPreferences,
) {
}
