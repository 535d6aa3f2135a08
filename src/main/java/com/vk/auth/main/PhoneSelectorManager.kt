package com.vk.auth.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.ContactsContract
import androidx.fragment.app.Fragment

/**
 * Offers the phone numbers that the device knows (the system's phone picker) on the phone screen
 * of [fragment]; the picked number comes back in the screen's activity result.
 */
class PhoneSelectorManager(private val fragment: Fragment) {

    /** Opens the picker; its result comes with [requestCode], read by [parsePhone] and handed to [onPhoneSelected]. */
    @Suppress("DEPRECATION")
    fun register(requestCode: Int, onPhoneSelected: (String) -> Unit) {
        val intent = Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
        try {
            fragment.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            // No picker on the device: the number is typed.
        }
    }

    /** The number of the picked entry, if it has one. */
    fun parsePhone(data: Intent): String? {
        val uri = data.data ?: return null
        return fragment.requireContext().contentResolver
            .query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }
}
