package com.vk.auth.captcha.api

/**
 * The handler of the captchas that the API asks for, as the kit's DI graph gives it. No caller in
 * the project asks it for anything yet.
 */
interface SakCaptchaHandler
