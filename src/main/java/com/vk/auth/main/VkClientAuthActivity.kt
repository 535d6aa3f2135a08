package com.vk.auth.main

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * The activity that hosts the sign-in screens.
 */
open class VkClientAuthActivity : FragmentActivity() {

    /**
     * Gets the sign-in services' redirect back and hands its address to the library.
     */
    class OauthActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            intent?.data?.let { VkClientAuthLib.onOAuthRedirect(it) }
            finish()
        }
    }
}
