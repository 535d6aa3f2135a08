package com.vk.navigation

import android.content.Intent

/** Hears the results of the activities that a screen started. */
interface ActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
