/*
 * Builds an auto-login component with no members of its own; the factory ignores the provider and
 * makes a new instance on each call.
 */
package com.vk.autologin.di

import com.vk.di.component.factory.ComponentFactory
import com.vk.di.component.factory.ComponentProvider

class VkAutoLoginComponentImpl : VkAutoLoginComponent {

    class Factory : ComponentFactory<VkAutoLoginComponent> {
        override fun create(provider: ComponentProvider): VkAutoLoginComponent = VkAutoLoginComponentImpl()
    }
}
