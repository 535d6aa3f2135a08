/*
 * Runs the phone revalidation prompt that VkPhoneValidationManager opens for a signed-in account
 * whose phone is flagged for confirmation, against a SignInApiServer. Before each test, setup
 * makes Rx run synchronously, adds the callbacks, signs the account in with a token from the
 * server's direct auth and opens the prompt in a DefaultAuthActivity. Confirming through the sent
 * code should give a Confirmed result and a VALIDATED status on the server. Closing the sheet
 * should give a LATER error.
 */
package com.vk.auth.validation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.initAuthLibForTest
import com.vk.auth.main.installSignInHost
import com.vk.auth.main.showsCodeCheck
import com.vk.auth.common.R
import com.vk.auth.verification.base.enterCode
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneCheckResponse
import com.vk.superapp.api.standin.signIn
import com.vk.core.ui.bottomsheet.ModalBottomSheet
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.states.VkAuthState
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkPhoneValidationManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SignInApiServer().apply {
        register(SignInApiServer.Account(UserId(42), "79001234567", null, "pw", phoneToConfirm = true))
    }
    private val errors = mutableListOf<VkPhoneValidationErrorReason>()
    private val completed = mutableListOf<VkPhoneValidationCompleteResult>()
    private lateinit var activity: DefaultAuthActivity

    @Before
    fun start() {
        // Trampoline schedulers run io and main-thread Rx work on the calling thread, so each
        // click's requests finish before the looper is idled. reset() removes these handlers
        // again.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        initAuthLibForTest(app)
        installSignInHost(app, server)
        VkClientAuthLib.addCallback(object : AuthCallback {
            override fun onPhoneValidationError(reason: VkPhoneValidationErrorReason) { errors += reason }
            override fun onPhoneValidationCompleted(result: VkPhoneValidationCompleteResult) { completed += result }
        })
        // The token comes from a direct-auth round trip on the same server, so the signed-in
        // session belongs to user 42.
        signIn(UserId(42), server.directAuth(VkAuthState.create("79001234567", "pw", null)).blockingGet().accessToken!!)
        activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        VkPhoneValidationManager().verifyUserPhone(activity, isAuth = true, notifyUserAboutProgress = false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun sheetViews(): List<View> {
        val sheet = activity.supportFragmentManager.findFragmentByTag("phoneRevalidation") as ModalBottomSheet
        fun walk(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { walk(group.getChildAt(it)) } } ?: emptyList())
        return walk(sheet.requireDialog().window!!.decorView)
    }

    @Test
    fun confirmingThePhoneSendsACodeWhoseCheckConfirmsIt() {
        sheetViews().filterIsInstance<Button>().first { it.text == "Yes, confirm it" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(showsCodeCheck())
        // Uses the latest code sent to the phone. getValue fails the test if nothing was sent.
        activity.enterCode(server.sentCodes.getValue("79001234567").last())
        activity.findViewById<View>(R.id.success_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("+79001234567"), completed.map { (it as VkPhoneValidationCompleteResult.Confirmed).phone })
        // Asking the server afterwards shows that the confirmation was stored there, not only
        // reported to the callback.
        assertEquals(VkAuthValidatePhoneCheckResponse.Status.VALIDATED, server.checkPhoneValidation(UserId(42), true, null).blockingGet().status)
    }

    @Test
    fun closingTheQuestionPutsItOffAndTellsTheListeners() {
        // The close control has no text to match, so it is found as the first ImageView with a
        // click listener.
        sheetViews().filterIsInstance<ImageView>().first { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(VkPhoneValidationErrorReason.LATER), errors)
    }
}
