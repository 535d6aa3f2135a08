package com.vk.auth.modal.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vk.auth.modal.mvk.MvkAuthFragment

/**
 * Hosts the confirmation sheet of the sign-in in the extra [EXTRA_INFO]; the sheet finishes it
 * when it closes.
 */
class ModalAuthHostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val info = intent.getParcelableExtra<ModalAuthInfo>(EXTRA_INFO)
        if (info == null) {
            finish()
        } else if (savedInstanceState == null) {
            MvkAuthFragment.newInstance(info).show(supportFragmentManager, TAG)
        }
    }

    companion object {
        const val EXTRA_INFO = "info"
        private const val TAG = "modal_auth"
    }
}
