package com.vk.superapp

import android.annotation.SuppressLint
import android.app.Application
import com.vk.autologin.di.VkAutoLoginComponent
import com.vk.autologin.di.VkAutoLoginComponentImpl
import com.vk.di.component.factory.ComponentFactory
import com.vk.di.context.configuraton.ContextConfiguration
import com.vk.di.context.configuraton.configure
import com.vk.di.context.applicationDiContext
import com.vk.di.initialize

@SuppressLint("NewApi")
internal class SDKDependencyGraphInitialization(private val application: Application) {

    /**
     * initialize() runs before the DI context is configured.
     */
    fun initDependencies() {
        initialize()
        application.applicationDiContext().configure {
            registerAutoLoginComponent()
        }
    }

    private fun ContextConfiguration.registerAutoLoginComponent() {
        // Any failure here is swallowed, and the auto-login component then stays unregistered.
        runCatching {
            // If the Impl factory can't be created, the default factory is registered instead.
            val factory = runCatching { VkAutoLoginComponentImpl.Factory() }

            val default: ComponentFactory<VkAutoLoginComponent> = VkAutoLoginComponent.defaultFactory()

            val component = factory.getOrDefault(default)

            register(VkAutoLoginComponent::class, component)
        }
    }
}
