package com.vk.auth.ui.fastloginbutton

import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.client.R
import com.vk.auth.external.VkExternalServiceAuthMethod
import com.vk.auth.main.VkClientAuthActivity
import com.vk.auth.main.answerInVkApp
import com.vk.auth.main.heardSignIns
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.main.installSignInHost
import com.vk.auth.main.vkAppExchanger
import com.vk.auth.oauth.standin.VkIdAppStandIn
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The one-tap button: it shows the user the installed VK app hands over, and a click signs that user in. */
@RunWith(RobolectricTestRunner::class)
class VkFastLoginButtonTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vkApp = VkIdAppStandIn(77, "Ann", "Lee", "+79001234567")
    private lateinit var signedIn: List<Long>

    /** The library signs in through the external VK service; [vkAppInstalled]: the VK app is installed and signed in. */
    private fun start(vkAppInstalled: Boolean) {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        if (vkAppInstalled) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = VK_APP })
            VkIdAppStandIn.signedIn[VK_APP] = vkApp
        }
        initAuthLibForTest(app) {
            setExternalAuthMethod(VkExternalServiceAuthMethod.WEB)
            setSilentTokenExchanger(vkAppExchanger())
        }
        installSignInHost(app, SignInApiServer())
        signedIn = heardSignIns()
    }

    @After
    fun reset() {
        VkIdAppStandIn.signedIn.clear()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** The button made in code and put on the screen; gives its first line once its text has faded in. */
    private fun showButton(): Pair<VkFastLoginButton, TextView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val button = VkFastLoginButton(activity)
        activity.setContentView(button)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return button to button.findViewById(R.id.fast_login_btn_first_line)
    }

    /** Plays the VK sign-in that the click opened: the host activity, the VK app's answer, the result. */
    private fun finishExternalSignIn(): String {
        val hostIntent = shadowOf(app).nextStartedActivity
        assertEquals(VkClientAuthActivity.OauthActivity::class.java.name, hostIntent.component!!.className)
        return answerInVkApp(hostIntent) { vkApp.answer(it)!! }.host!!
    }

    @Test
    fun theVkAppsUserIsShownAndSignedInByAClick() {
        start(vkAppInstalled = true)
        val (button, firstLine) = showButton()
        assertEquals("Continue as Ann", firstLine.text.toString())
        button.performClick()
        assertEquals(VK_APP, finishExternalSignIn())
        assertEquals(listOf(77L), signedIn)
    }

    /** With no VK app the button offers the VK ID sign-in, which opens the web page. */
    @Test
    fun withNoUserAClickOpensTheWebSignIn() {
        start(vkAppInstalled = false)
        val (button, firstLine) = showButton()
        assertEquals("Sign in with VK ID", firstLine.text.toString())
        button.performClick()
        assertNotEquals(VK_APP, finishExternalSignIn())
        assertEquals(listOf(77L), signedIn)
    }

    /** The host's XML attributes set the button's style: a white button writes in black. */
    @Test
    fun theStyleComesFromTheHostsAttributes() {
        start(vkAppInstalled = false)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.vk_style, "white").build()
        val button = VkFastLoginButton(activity, attrs)
        assertEquals(0xFF000000.toInt(), button.findViewById<TextView>(R.id.fast_login_btn_first_line).currentTextColor)
    }

    private companion object {
        const val VK_APP = "com.vkontakte.android"
    }
}
