package com.vk.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.vk.auth.api.models.AuthResult
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.init.loginpass.EnterLoginPasswordFragment
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.auth.main.VkClientAuthLib
import java.lang.ref.WeakReference

/**
 * The sign-in library's screen host: it opens the login screen through the router (the login and
 * password form when the extra [EXTRA_LOGIN] gives a login, or the screen that [open] names), shows
 * the screens that the router opens next, and closes with RESULT_OK once a sign-in has been handed
 * to AuthLib.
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
        host = WeakReference(this)
        if (savedInstanceState == null) {
            val screen = intent.getStringExtra(EXTRA_SCREEN)
            when {
                screen != null -> showScreen(screen, intent.getBundleExtra(EXTRA_ARGS))
                intent.hasExtra(EXTRA_LOGIN) -> showScreen(
                    EnterLoginPasswordFragment::class.java.name,
                    EnterLoginPasswordFragment.createArgs(true, intent.getStringExtra(EXTRA_LOGIN).orEmpty())
                )
                else -> VkClientAuthLib.authRouter.openLanding(true)
            }
        }
    }

    /** Shows the screen [fragmentClass]; a screen shown over another goes back to it. */
    private fun showScreen(fragmentClass: String, args: Bundle?) {
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction().replace(AuthIds.fragment_container, fragment)
        if (supportFragmentManager.findFragmentById(AuthIds.fragment_container) != null) {
            transaction.addToBackStack(fragmentClass)
        }
        transaction.commit()
    }

    override fun onDestroy() {
        AuthLib.removeListener(authCallback)
        if (host?.get() === this) host = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_LOGIN = "login"
        private const val EXTRA_SCREEN = "screen"
        private const val EXTRA_ARGS = "screen_args"

        private var host: WeakReference<DefaultAuthActivity>? = null

        /** Shows [screen] in the open host, else starts a host with it. */
        fun open(context: Context, screen: Class<out Fragment>, args: Bundle?) {
            val activity = host?.get()?.takeUnless { it.isFinishing || it.isDestroyed }
            if (activity != null) {
                activity.showScreen(screen.name, args)
            } else {
                context.startActivity(
                    Intent(context, DefaultAuthActivity::class.java)
                        .putExtra(EXTRA_SCREEN, screen.name)
                        .putExtra(EXTRA_ARGS, args)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
