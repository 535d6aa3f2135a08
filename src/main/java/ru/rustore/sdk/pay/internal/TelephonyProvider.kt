/*
 * Gives lazy access to TelephonyManager. The lookup runs on first read and can yield null.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

internal class TelephonyProvider(context: Context) {

    val telephonyManager by lazy {
        ContextCompat.getSystemService(context, TelephonyManager::class.java)
    }

}
