package com.vk.auth.oauth.vk

import com.vk.core.serialize.Serializer

/**
 * Класс с данными для запуска OAuth
 */

sealed class VkExternalAuthStartArgument : Serializer.StreamParcelableAdapter() {

    /**
     * При входе выполнен открытием приложения с указанным package name
     * @param packageName идентификатор приложения
     */
    class OpenProvider(val packageName: String) : VkExternalAuthStartArgument() {
        override fun serializeTo(s: Serializer) {
            s.writeString(packageName)
        }

        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<OpenProvider>() {
                // The package name is always written as non-null, so a missing value here throws
                // instead of creating a provider with no package.
                override fun create(s: Serializer) = OpenProvider(s.readString()!!)
                override fun newArray(size: Int): Array<OpenProvider?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * При входе выполнен открытием web OAuth
     * @param sid идентификатор OAuth
     */
    class OpenWeb(val sid: String?) : VkExternalAuthStartArgument() {
        override fun serializeTo(s: Serializer) {
            s.writeString(sid)
        }

        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<OpenWeb>() {
                // sid may be null both ways: a null written by serializeTo is read back as null.
                override fun create(s: Serializer) = OpenWeb(s.readString())
                override fun newArray(size: Int) = arrayOfNulls<OpenWeb>(size)
            }
        }
    }

}
