package com.vk.auth.captcha.impl.sound

/**
 * The sound captcha as its screen drives it: load and play the spoken code, reload it, and
 * submit what the user heard. States reach the attached [SoundCaptchaView].
 */
internal interface SoundCaptcha {
    fun load()
    fun deactivate()
    fun retry()
    fun reloadSound()
    fun detach()
    fun attach(callback: SoundCaptchaView)
    fun submitInput(input: String)
    fun play()
}
