/*
 * Drives SoundCaptchaPresenter with the real audio service and records every state it emits into
 * states, through the listener given to attach. One test checks typed input, whose states arrive
 * at once. The other points the API host at an address where nothing answers, then polls the main
 * looper until an Error state arrives or ten seconds pass.
 */
package com.vk.auth.captcha.impl.sound

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoundCaptchaPresenterTest {

    /**
     * Filled by the attach callback in presenter(). JUnit builds a new test-class instance for
     * each test, so every test starts with an empty list.
     */
    private val states = mutableListOf<SoundCaptchaState>()

    private fun presenter(): SoundCaptchaPresenter {
        val audioManager = RuntimeEnvironment.getApplication()
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return SoundCaptchaPresenter(audioManager, "sid1").apply { attach { states.add(it) } }
    }

    @Test
    fun submitsTypedCodeAndIgnoresBlank() {
        val captcha = presenter()
        // Whitespace-only input emits nothing, as the empty list in the next assertion shows.
        captcha.submitInput("  ")
        assertEquals(emptyList<SoundCaptchaState>(), states)
        captcha.submitInput("4821")
        // A non-blank code yields exactly one Submit state, carrying the text unchanged.
        assertEquals(listOf(SoundCaptchaState.Submit("4821", 0)), states)
    }

    @Test
    fun failedDownloadEndsInError() {
        // No server answers on this machine, so the download fails
        System.setProperty("superapp.api.host", "127.0.0.1:1")
        // The finally block clears the property, so later tests in the same JVM do not inherit the
        // unreachable host.
        try {
            val captcha = presenter()
            captcha.load()
            val deadline = System.currentTimeMillis() + 10_000
            // The download does not finish within load(). The loop sleeps, then drains the main
            // looper so callbacks posted there can run, until an Error appears or the deadline
            // passes.
            while (states.none { it is SoundCaptchaState.Error } && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // Only the first state (Loading) and the last (an Error) are checked; any states in
            // between are ignored.
            assertEquals(SoundCaptchaState.Loading(0), states.first())
            assertEquals(true, states.last() is SoundCaptchaState.Error)
            captcha.detach()
        } finally {
            System.clearProperty("superapp.api.host")
        }
    }
}
