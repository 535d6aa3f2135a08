/*
 * Holds shared push constants: a log tag, bundle keys for a message and a button id, and two
 * channel names.
 */
package com.eltenix.push.internal.utils

internal class ConfigData {

    companion object {
        internal val elteNixTag = "|ElteNix messaging|"
        internal val MESSAGE_BUNDLE = "com.eltenix.android.MESSAGE_BUNDLE"
        internal val BUTTON_ID_BUNDLE = "com.eltenix.android.BUTTON_ID"

        internal val DEFAULT_CHANNEL = "_eltenix"
        internal val MUTE_CHANNEL = "_eltenix_mute"
    }
}
