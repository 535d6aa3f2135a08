/*
 * Holds whether a tertiary button is shown and its optional string resource, and round-trips that
 * pair through Serializer. serializeTo writes the boolean and then the nullable int, and the
 * private constructor used by CREATOR reads them back in that same order.
 */
package com.vk.auth.ui.tertiarybutton

import androidx.annotation.StringRes
import com.vk.core.serialize.Serializer

internal class TertiaryButtonConfig(
    val show: Boolean,
    @StringRes val text: Int?
) : Serializer.StreamParcelableAdapter() {

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<TertiaryButtonConfig> = object : Serializer.Creator<TertiaryButtonConfig>() {
            override fun createFromSerializer(s: Serializer): TertiaryButtonConfig {
                return TertiaryButtonConfig(s)
            }

            override fun newArray(size: Int): Array<TertiaryButtonConfig?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * One shared immutable instance with the button hidden and no text; getDefault always
         * returns it and never builds a new one.
         */
        private val EMPTY = TertiaryButtonConfig(
            show = false,
            text = null
        )

        @JvmStatic
        fun getDefault(): TertiaryButtonConfig {
            return EMPTY
        }
    }

    /**
     * The read order must match serializeTo exactly, or the flag and the text would be read from
     * each other's fields.
     */
    private constructor(serializer: Serializer) : this(
        show = serializer.readBoolean(),
        text = serializer.readNullableInt()
    )

    override fun serializeTo(s: Serializer) {
        s.writeBoolean(show)
        s.writeNullableInt(text)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TertiaryButtonConfig) return false

        if (show != other.show) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        // A null text adds 0, the same as a text of 0; for show = true and text = 5 the result is
        // 31 * 1 + 5 = 36.
        var result = if (show) 1 else 0
        result = 31 * result + (text ?: 0)
        return result
    }

    override fun toString(): String {
        return "TertiaryButtonConfig(show=$show, text=$text)"
    }
}
