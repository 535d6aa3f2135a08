package com.vk.autologin.di

import com.vk.di.component.AppComponent
import com.vk.di.component.factory.ComponentFactory

/**
 * The application-scope component of silent sign-in with a saved account.
 */
interface VkAutoLoginComponent : AppComponent {

    companion object {
        /**
         * The component that stands when the full one can't be created.
         */
        fun defaultFactory(): ComponentFactory<VkAutoLoginComponent> =
            ComponentFactory { object : VkAutoLoginComponent {} }
    }
}
