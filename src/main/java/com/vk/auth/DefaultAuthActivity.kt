package com.vk.auth

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.init.loginpass.EnterLoginPasswordFragment
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib

/**
 * The sign-in library's screen host: it opens the login and password screen (with the login given
 * as the extra [EXTRA_LOGIN]) and closes with RESULT_OK once a sign-in has been handed to AuthLib.
 */
open class DefaultAuthActivity : AppCompatActivity() {

    private val authCallback = object : AuthCallback {
        override fun onAuth(authResult: AuthResult) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AuthLayouts.activity_default)
        AuthLib.addListener(authCallback)
        if (savedInstanceState == null) {
            val fragment = EnterLoginPasswordFragment()
            fragment.arguments = EnterLoginPasswordFragment.createArgs(true, intent.getStringExtra(EXTRA_LOGIN).orEmpty())
            supportFragmentManager.beginTransaction().replace(AuthIds.fragment_container, fragment).commit()
        }
    }

    override fun onDestroy() {
        AuthLib.removeListener(authCallback)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_LOGIN = "login"
    }
}
