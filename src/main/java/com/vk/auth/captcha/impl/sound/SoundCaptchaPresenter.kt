/*
 * Presenter for the audio captcha. It builds a sound URL from the API host and captcha sid,
 * downloads it as a file descriptor, hands it to a MediaPlayer and plays it automatically once
 * prepared. Every change goes through publishState, which stores the current SoundCaptchaState and
 * renders it on the attached view. A five-second countdown, restarted on each load, copies the
 * stored state with updated seconds left. A view must be attached before load or reloadSound to
 * see states; deactivate stops playback, the download, the timer and audio focus.
 */
package com.vk.auth.captcha.impl.sound

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.CountDownTimer
import com.vk.api.sdk.ApiSdkHolder
import com.vk.auth.captcha.impl.utils.appendDefaults
import com.vk.auth.captcha.impl.utils.appendRefresh
import com.vk.auth.captcha.impl.utils.downloadSoundDescriptor
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.disposables.Disposable
import java.io.FileDescriptor
import kotlin.math.ceil

internal class SoundCaptchaPresenter(
    private val audioManager: AudioManager,
    sid: String?
) : SoundCaptcha {

    /**
     * Adds the default query parameters and clears isFirstLoad, so a later reloadSound requests a
     * refreshed sound.
     */
    override fun load() {
        val uri = soundCaptchaUri.buildUpon()
            .appendDefaults()
            .build()

        isFirstLoad = false
        loadSound(uri)
    }

    /**
     * Releases focus through the same API level branch that play used to request it, and publishes
     * Idle while keeping the remaining seconds.
     */
    override fun deactivate() {
        mediaPlayer.reset()
        loadTask?.dispose()
        countdownTimer.cancel()

        if (SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager.abandonAudioFocusRequest(it)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusChangeListener)
        }

        publishState(SoundCaptchaState.Idle(secondsLeft))
    }

    override fun retry() {
        load()
    }

    /**
     * Cleared by load, so a reloadSound after a load appends the refresh parameter.
     */
    private var isFirstLoad = true

    /**
     * Starts from the base URI without the defaults load adds; the refresh parameter is added only
     * when a load or reload has already run.
     */
    override fun reloadSound() {
        val uriBuilder = soundCaptchaUri.buildUpon()
        if (!isFirstLoad) {
            uriBuilder.appendRefresh()
        }
        isFirstLoad = false
        loadSound(uriBuilder.build())
    }

    override fun detach() {
        callback = null
    }

    override fun attach(callback: SoundCaptchaView) {
        this.callback = callback
    }

    /**
     * Empty or whitespace-only input is dropped without publishing any state.
     */
    override fun submitInput(input: String) {
        if (input.isBlank()) {
            return
        }

        publishState(SoundCaptchaState.Submit(input, secondsLeft))
    }

    /**
     * Focus is requested before the player starts, and Playing(true) is published before start is
     * called.
     */
    override fun play() {
        if (SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager.requestAudioFocus(it)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(
                focusChangeListener,
                AudioManager.STREAM_SYSTEM,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
            )
        }

        publishState(SoundCaptchaState.Playing(true, secondsLeft))
        mediaPlayer.start()
    }

    private var loadTask: Disposable? = null
    private var callback: SoundCaptchaView? = null
    private var secondsLeft = 0
    /**
     * Holds the last published state so the countdown can republish it with a new seconds value.
     */
    private var state: SoundCaptchaState = SoundCaptchaState.Idle(secondsLeft)

    private val soundCaptchaUri = Uri.Builder()
        .scheme("https")
        .authority(ApiSdkHolder.host)
        .path("sound_captcha.php")
        .appendQueryParameter("act", "get")
        .appendQueryParameter("captcha_sid", sid)
        .build()

    private val mediaPlayer = MediaPlayer().apply {
        setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                .build()
        )
        setOnErrorListener(::onError)
        // onPrepared calls play, so playback begins as soon as preparation finishes.
        setOnPreparedListener(::onPrepared)
        setOnCompletionListener(::onCompletion)
    }

    /**
     * Null below Android O; on those versions focusChangeListener is used with the older focus
     * calls instead.
     */
    private val audioFocusRequest = if (SDK_INT >= Build.VERSION_CODES.O) {
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
            .setOnAudioFocusChangeListener(::onAudioFocusChange)
            .build()
    } else {
        null
    }

    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener(::onAudioFocusChange)

    /**
     * Runs 5000 ms with 1000 ms ticks; each tick converts the remaining millis to whole seconds,
     * for example 4990 ms gives 5.
     */
    private val countdownTimer = object : CountDownTimer(5000L, 1000L) {

        override fun onFinish() {
            secondsLeft = 0
            publishState(state.withSecondsLeft(secondsLeft))
        }

        override fun onTick(millisUntilFinished: Long) {
            secondsLeft = millisToSeconds(millisUntilFinished)
            publishState(state.withSecondsLeft(secondsLeft))
        }
    }

    /**
     * The only place state changes. While no view is attached, states are still stored but not
     * rendered.
     */
    private fun publishState(state: SoundCaptchaState) {
        this.state = state
        callback?.renderState(state)
    }

    private fun loadSound(uri: Uri) {
        publishState(SoundCaptchaState.Loading(secondsLeft))

        // The player is reset and any earlier download disposed first, so setDataSource runs on an
        // idle player and a stale download cannot feed it.
        mediaPlayer.reset()
        loadTask?.dispose()
        loadTask = downloadSoundDescriptor(uri.toString())
            .subscribe({ descriptor: FileDescriptor ->
                try {
                    // Failures here are sent to the same error handler as a failed download.
                    mediaPlayer.setDataSource(descriptor)
                    mediaPlayer.prepareAsync()
                } catch (e: Exception) {
                    loadingError(e)
                }
            }, ::loadingError)

        // The countdown restarts on every load, whatever the download's outcome.
        countdownTimer.start()
    }

    private fun loadingError(e: Throwable) {
        VKCLogger.errorThrowable(e)
        publishState(SoundCaptchaState.Error(secondsLeft))
    }

    private fun onPrepared(mp: MediaPlayer) {
        play()
    }

    private fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        publishState(SoundCaptchaState.Error(secondsLeft))
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true
    }

    private fun onCompletion(mp: MediaPlayer) {
        publishState(SoundCaptchaState.Playing(false, secondsLeft))
    }

    /**
     * Regaining focus restores full volume; every loss, including one that allows ducking, pauses
     * playback and publishes Playing(false). Other codes are ignored.
     */
    private fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                mediaPlayer.setVolume(1f, 1f)
            }
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                mediaPlayer.pause()
                publishState(SoundCaptchaState.Playing(false, secondsLeft))
            }
        }
    }

    /**
     * Rounds up, so 1 ms left shows as 1 second and only 0 ms gives 0.
     */
    private fun millisToSeconds(millis: Long): Int = ceil(millis.toDouble() / 1000).toInt()
}
