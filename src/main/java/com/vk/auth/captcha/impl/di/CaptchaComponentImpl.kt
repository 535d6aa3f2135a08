/*
 * Supplies the captcha component, exposing a SakCaptchaHandlerImpl through dependencyProvider; the
 * nested Factory builds the component.
 */
package com.vk.auth.captcha.impl.di

import com.vk.auth.captcha.api.SakCaptchaHandler
import com.vk.auth.captcha.api.di.CaptchaComponent
import com.vk.auth.captcha.impl.SakCaptchaHandlerImpl
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.component.factory.ComponentProvider
import com.vk.di.dependency.dependencyProvider

internal class CaptchaComponentImpl : CaptchaComponent {

    override val sakCaptchaHandler: SakCaptchaHandler by dependencyProvider { SakCaptchaHandlerImpl() }

    class Factory : ComponentFactory<CaptchaComponent> {

        override fun create(provider: ComponentProvider): CaptchaComponent {
            // Ignores the provider and builds a new component on every call.
            return CaptchaComponentImpl()
        }
    }
}
