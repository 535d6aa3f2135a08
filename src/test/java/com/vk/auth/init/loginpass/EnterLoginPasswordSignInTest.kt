package com.vk.auth.init.loginpass

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.vk.accountmanager.data.AccountStore
import com.vk.accountmanager.di.AccountManagerComponent
import com.vk.accountmanager.domain.AccountManagerRepository
import com.vk.api.sdk.VK
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.common.R
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.initAuthLibForTest
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.context.applicationDiContext
import com.vk.di.context.configuraton.configure
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.dto.account.AccountProfile
import com.vk.superapp.bridges.DefaultSuperappUiBridge
import com.vk.superapp.bridges.SuperappApi
import com.vk.superapp.bridges.SuperappAuthBridge
import com.vk.superapp.bridges.SuperappBridgeEvent
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.bridges.dto.AuthData
import com.vk.superapp.browser.ui.router.DefaultSuperappRouter
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EnterLoginPasswordSignInTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SignInApiServer().apply {
        register(SignInApiServer.Account(UserId(42), "79001234567", "ann@example.org", "right-pass"))
    }
    private val signedIn = mutableListOf<UserId>()

    @Before
    fun start() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        initAuthLibForTest(app)
        SuperappBridges.init(object : SuperappApi {
            override val auth = server
            override val account = object : SuperappApi.Account {
                override fun getProfile() = Single.fromCallable { AccountProfile(VK.credentials().first().userId, "Ann", "Lee", "+79001234567", null) }
                override fun uploadAvatar(userId: UserId, file: File) = Single.just(false)
            }
        }, object : SuperappAuthBridge {
            override fun isLoggedIn() = VK.credentials().isNotEmpty()
            override fun getAuthData() = AuthData(VK.credentials().first().userId, VK.credentials().first().accessToken)
            override fun sendEvent(activity: Activity, tag: String, event: SuperappBridgeEvent) = Unit
        }, DefaultSuperappRouter(), DefaultSuperappUiBridge)
        com.vk.di.initialize()
        app.applicationDiContext().configure {
            register(AccountManagerComponent::class, ComponentFactory {
                object : AccountManagerComponent {
                    override val accountManagerRepository: AccountManagerRepository = AccountStore(app)
                }
            })
        }
        VkClientAuthLib.addCallback(object : AuthCallback {
            override fun onAuth(authResult: AuthResult) { signedIn += authResult.userId }
        })
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun signIn(login: String, password: String): Activity {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email_or_phone).setText(login)
        activity.findViewById<EditText>(R.id.vk_password).setText(password)
        activity.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun rightLoginAndPasswordEndInTheSignedInResult() {
        val activity = signIn("+7 900 123-45-67", "right-pass")

        assertEquals(listOf(UserId(42)), signedIn)
        assertEquals(UserId(42), VK.credentials().single().userId)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun wrongPasswordShowsTheIncorrectLoginViewAndClearsThePassword() {
        val activity = signIn("ann@example.org", "wrong-pass")

        assertTrue(signedIn.isEmpty())
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.incorrect_login_view).visibility)
        assertEquals("", activity.findViewById<EditText>(R.id.vk_password).text.toString())
    }
}
