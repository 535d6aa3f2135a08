package com.vk.auth.captcha.impl.sound

/** A state of the sound captcha; each carries the seconds left on the reload countdown. */
internal sealed class SoundCaptchaState {
    abstract val secondsLeft: Int

    data class Idle(override val secondsLeft: Int) : SoundCaptchaState()
    data class Loading(override val secondsLeft: Int) : SoundCaptchaState()
    data class Error(override val secondsLeft: Int) : SoundCaptchaState()
    data class Playing(val isPlaying: Boolean, override val secondsLeft: Int) : SoundCaptchaState()
    data class Submit(val input: String, override val secondsLeft: Int) : SoundCaptchaState()

    /** The same state with only the seconds changed. */
    fun withSecondsLeft(secondsLeft: Int): SoundCaptchaState = when (this) {
        is Idle -> copy(secondsLeft = secondsLeft)
        is Loading -> copy(secondsLeft = secondsLeft)
        is Error -> copy(secondsLeft = secondsLeft)
        is Playing -> copy(secondsLeft = secondsLeft)
        is Submit -> copy(secondsLeft = secondsLeft)
    }
}
