package com.vk.auth.main

import android.app.Activity
import androidx.fragment.app.FragmentActivity

/**
 * The activity that hosts the sign-in screens.
 */
open class VkClientAuthActivity : FragmentActivity() {

    /**
     * The activity that the sign-in services redirect back to.
     */
    class OauthActivity : com.vk.auth.oauth.OAuthHostActivity()
}
