/*
 * Models the fast-login screen's states as a closed set of subclasses, each bound to a fixed State
 * value that is passed to the base constructor, and makes each one storable through the Serializer
 * stream. Each subclass that has fields overrides serializeTo, and its CREATOR reads the same
 * fields in the same order, so adding or reordering a field must change both sides together. The
 * State value itself is never written; it is rebuilt from the constructor arguments when an
 * instance is read back.
 */
package com.vk.auth.ui.fastlogin

import com.vk.auth.utils.VkAuthPhone
import com.vk.core.serialize.Serializer

sealed class VkFastLoginState(val state: VkFastLoginStateChangeListener.State) : Serializer.StreamParcelableAdapter() {

    /**
     * Writes nothing, so the state value is not part of the stream; subclasses call this first and
     * then append their own fields.
     */
    override fun serializeTo(s: Serializer) {}

    data class NoNeedData(val userInfo: VkFastLoginNoNeedDataUserInfo?) : VkFastLoginState(VkFastLoginStateChangeListener.State.NO_DATA) {
        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<NoNeedData>() {
                override fun createFromSerializer(s: Serializer): NoNeedData {
                    // Reads the single parcelable that serializeTo writes; userInfo is nullable,
                    // so the result is passed on without a null check.
                    return NoNeedData(userInfo = s.readParcelable(VkFastLoginNoNeedDataUserInfo::class.java.classLoader))
                }

                override fun newArray(size: Int): Array<NoNeedData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun serializeTo(s: Serializer) {
            super.serializeTo(s)
            s.writeParcelable(userInfo)
        }
    }

    /**
     * A singleton with no fields: it inherits the empty serializeTo, and its CREATOR hands back
     * this same instance instead of building a new one.
     */
    object UsersLoading : VkFastLoginState(VkFastLoginStateChangeListener.State.LOADING) {
        @JvmField
        val CREATOR = object : Serializer.Creator<UsersLoading>() {
            override fun createFromSerializer(s: Serializer): UsersLoading {
                return UsersLoading
            }

            override fun newArray(size: Int): Array<UsersLoading?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * selectedUserIndex is mutable and is never checked against users, so it must stay in the
     * range 0 until users.size for getSelectedUser to work.
     */
    class LoadedUsers(val users: List<VkSilentAuthUiInfo>, var selectedUserIndex: Int, val disableTrackState: Boolean = false) :
        VkFastLoginState(VkFastLoginStateChangeListener.State.LOADED_USERS) {
        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<LoadedUsers>() {
                override fun createFromSerializer(s: Serializer): LoadedUsers {
                    // Reads users, then the index, then the flag, matching serializeTo; a missing
                    // list fails here through the non-null assertion.
                    return LoadedUsers(users = s.readParcelableList(VkSilentAuthUiInfo::class.java.classLoader)!!, selectedUserIndex = s.readInt(), disableTrackState = s.readBoolean())
                }

                override fun newArray(size: Int): Array<LoadedUsers?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Direct list lookup: an index outside the list throws, for example index 2 when there are
         * two users.
         */
        fun getSelectedUser() = users[selectedUserIndex]

        override fun serializeTo(s: Serializer) {
            super.serializeTo(s)
            s.writeParcelableList(users)
            s.writeInt(selectedUserIndex)
            s.writeBoolean(disableTrackState)
        }
    }

    /**
     * phone is required and is read back with a non-null assertion, while name and phoneMask may
     * be null.
     */
    class ProvidedUser(val phone: String, val name: String?, val phoneMask: String?) : VkFastLoginState(VkFastLoginStateChangeListener.State.PROVIDED_USER) {
        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<ProvidedUser>() {
                override fun createFromSerializer(s: Serializer): ProvidedUser {
                    return ProvidedUser(
                        phone = s.readString()!!,
                        name = s.readString(),
                        phoneMask = s.readString()
                    )
                }

                override fun newArray(size: Int): Array<ProvidedUser?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun serializeTo(s: Serializer) {
            super.serializeTo(s)
            s.writeString(phone)
            s.writeString(name)
            s.writeString(phoneMask)
        }
    }

    /**
     * The State is chosen from isEmailAvailable: true gives ENTER_LOGIN and false gives
     * ENTER_PHONE, so a restored instance gets its State back from the stored flag.
     */
    data class EnterLogin(val phone: VkAuthPhone, val force: Boolean, val disableTrackState: Boolean = false, val isEmailAvailable: Boolean = false, val login: String = "") :
        VkFastLoginState(if (isEmailAvailable) VkFastLoginStateChangeListener.State.ENTER_LOGIN else VkFastLoginStateChangeListener.State.ENTER_PHONE) {
        override fun serializeTo(s: Serializer) {
            super.serializeTo(s)
            s.writeParcelable(phone)
            s.writeBoolean(force)
            s.writeBoolean(disableTrackState)
            s.writeBoolean(isEmailAvailable)
            // login is non-null, which lets the reader below assert non-null on readString.
            s.writeString(login)
        }

        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<EnterLogin>() {
                override fun createFromSerializer(s: Serializer): EnterLogin {
                    // Reads phone, then three booleans in the order force, disableTrackState,
                    // isEmailAvailable, then login; swapping two booleans on either side would
                    // silently mix up the flags rather than fail.
                    return EnterLogin(
                        phone = s.readParcelable(VkAuthPhone::class.java.classLoader)!!,
                        force = s.readBoolean(),
                        disableTrackState = s.readBoolean(),
                        isEmailAvailable = s.readBoolean(),
                        login = s.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<EnterLogin?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
