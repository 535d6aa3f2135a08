package com.vk.auth.captcha.impl.sound

/** Shows each state of the sound captcha. */
internal fun interface SoundCaptchaView {
    fun renderState(state: SoundCaptchaState)
}
