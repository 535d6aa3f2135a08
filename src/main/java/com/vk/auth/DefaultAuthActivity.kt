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
import com.vk.auth.main.AuthRouterHolder
import com.vk.auth.main.SignUpData
import com.vk.auth.main.VkClientAuthLib
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.lang.ref.WeakReference

/**
 * The sign-in library's screen host: it opens the login screen through the router (the login and
 * password form when the extra [EXTRA_LOGIN] gives a login, or the screen that [open] names), shows
 * the screens that the router opens next, offers to save the credentials of a sign-in, and closes
 * with RESULT_OK once the sign-in has been handed to AuthLib.
 */
open class DefaultAuthActivity : AppCompatActivity() {

    private val authCallback = object : AuthCallback {
        override fun onAuth(authResult: AuthResult) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private val credentialsSaver = CredentialsActivitySaverDelegate(this)

    private val disposables = CompositeDisposable()

    /** Opens the screen of each step of the sign-in flow. */
    val screenOpener: AuthScreenOpener by lazy {
        AuthScreenOpenerDelegate(
            this, AuthRouterHolder(VkClientAuthLib.authRouter, VkClientAuthLib.signUpStrategy, VkClientAuthLib.signUpDataHolder)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AuthLayouts.activity_default)
        AuthLib.addListener(authCallback)
        host = WeakReference(this)
        credentialsSaver.restoreState(savedInstanceState)
        if (savedInstanceState == null) {
            val screen = intent.getStringExtra(EXTRA_SCREEN)
            when {
                screen != null -> showScreen(screen, intent.getBundleExtra(EXTRA_ARGS))
                intent.hasExtra(EXTRA_EXTEND_TOKEN) ->
                    screenOpener.openExtendToken(intent.getSerializableExtra(EXTRA_EXTEND_TOKEN) as VkExtendTokenData)
                intent.hasExtra(EXTRA_LOGIN) -> showScreen(
                    EnterLoginPasswordFragment::class.java.name,
                    EnterLoginPasswordFragment.createArgs(true, intent.getStringExtra(EXTRA_LOGIN).orEmpty())
                )
                else -> screenOpener.openUsersOrLanding(showLanding = false, withUsers = true)
            }
        }
    }

    /** A screen signed the user in: the credentials may be saved first, then AuthLib gets the result. */
    fun onAuthResult(authResult: AuthResult) = credentialsSaver.saveCredentials(authResult)

    /** Hands [authResult] to AuthLib, which stores the session and tells the listeners. */
    fun handleAuthResult(authResult: AuthResult) {
        disposables.add(AuthLib.handleAuthResult(authResult))
    }

    /** Tells the listeners that [userId] signed up with [signUpData]. */
    fun handleSignUpResult(userId: Long, signUpData: SignUpData) = AuthLib.notifyCallbacks { it.onSignUp(userId, signUpData) }

    fun onCredentialsSavingFinished() = VKCLogger.debug("[Auth] credentials saving finished")

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        credentialsSaver.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        credentialsSaver.saveState(outState)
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
        disposables.dispose()
        if (host?.get() === this) host = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_LOGIN = "login"
        private const val EXTRA_SCREEN = "screen"
        private const val EXTRA_ARGS = "screen_args"
        private const val EXTRA_EXTEND_TOKEN = "extend_token"

        /** The host that [intent] starts extends the user's token the way [data] says. */
        fun putExtendTokenData(intent: Intent, data: VkExtendTokenData): Intent = intent.putExtra(EXTRA_EXTEND_TOKEN, data)

        // The registration fields that the screen [intent] starts reports as its own
        fun putTrackingElements(intent: Intent, elements: List<RegistrationTrackingElement>): Intent =
            intent.putParcelableArrayListExtra(EXTRA_TRACKING_ELEMENTS, ArrayList(elements))

        private const val EXTRA_TRACKING_ELEMENTS = "tracking_elements"

        private var host: WeakReference<DefaultAuthActivity>? = null

        /** The host that shows the sign-in screens now, if one is open. */
        fun current(): DefaultAuthActivity? = host?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

        /** Shows [screen] in the open host, else starts a host with it. */
        fun open(context: Context, screen: Class<out Fragment>, args: Bundle?) {
            val activity = current()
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
