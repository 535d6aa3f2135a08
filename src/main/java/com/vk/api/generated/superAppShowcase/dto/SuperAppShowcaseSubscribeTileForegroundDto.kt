/*
 * Models a showcase subscribe tile foreground as a sealed hierarchy with two variants: a styled
 * text, and a stack of image blocks with an optional count and text. Each variant and its nested
 * enums are Parcelable through Parcelize. Gson maps JSON keys through the SerializedName
 * annotations. The nested Deserializer reads the "type" discriminator and hands the whole element
 * back to the Gson context along with the matching concrete class; it only takes effect once
 * registered with Gson for the base type.
 */
package com.vk.api.generated.superAppShowcase.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.vk.api.generated.superApp.dto.SuperAppUniversalWidgetImageBlockDto
import java.lang.reflect.Type
import kotlinx.parcelize.Parcelize

@Parcelize
public sealed class SuperAppShowcaseSubscribeTileForegroundDto : Parcelable {
    @Parcelize
    public data class SuperAppShowcaseTileForegroundTextDto(
        @SerializedName("type")
        public val type: TypeDto,
        @SerializedName("text")
        public val text: String,
        @SerializedName("style")
        public val style: StyleDto,
    ) : SuperAppShowcaseSubscribeTileForegroundDto() {
        @Parcelize
        public enum class TypeDto private constructor(
            private val `value`: String,
        ) : Parcelable {
            /**
             * This constant's serialized name, "text", is the discriminator the Deserializer
             * checks to choose this variant.
             */
            @SerializedName("text")
            TEXT("text"),
        }

        @Parcelize
        public enum class StyleDto private constructor(
            private val `value`: String,
        ) : Parcelable {
            /**
             * Gson reads and writes the SerializedName strings, not the constant names; the value
             * field holds the same text.
             */
            @SerializedName("primary")
            PRIMARY("primary"),
            @SerializedName("secondary")
            SECONDARY("secondary"),
        }
    }

    @Parcelize
    public data class SuperAppShowcaseTileForegroundUserStackDto(
        @SerializedName("type")
        public val type: TypeDto,
        @SerializedName("items")
        public val items: List<SuperAppUniversalWidgetImageBlockDto>,
        @SerializedName("count")
        public val count: Int? = null,
        @SerializedName("text")
        public val text: String? = null,
    ) : SuperAppShowcaseSubscribeTileForegroundDto() {
        @Parcelize
        public enum class TypeDto private constructor(
            private val `value`: String,
        ) : Parcelable {
            @SerializedName("user_stack")
            USER_STACK("user_stack"),
        }
    }

    public class Deserializer : JsonDeserializer<SuperAppShowcaseSubscribeTileForegroundDto> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): SuperAppShowcaseSubscribeTileForegroundDto {
            // Throws if the element is not a JSON object or has no "type" member, because get then
            // returns null before asString is called.
            val type = json.asJsonObject.get("type").asString
            // For example, "user_stack" selects the stack variant, while an unknown tag such as
            // "image" throws IllegalStateException instead of returning null.
            return when (type) {
                "text" ->
                    context.deserialize<SuperAppShowcaseTileForegroundTextDto>(json,
                            com.vk.api.generated.superAppShowcase.dto.SuperAppShowcaseSubscribeTileForegroundDto.SuperAppShowcaseTileForegroundTextDto::class.java)

                "user_stack" ->
                    context.deserialize<SuperAppShowcaseTileForegroundUserStackDto>(json,
                            com.vk.api.generated.superAppShowcase.dto.SuperAppShowcaseSubscribeTileForegroundDto.SuperAppShowcaseTileForegroundUserStackDto::class.java)

                else -> error("no mapping for the type:$type")
            }
        }
    }
}
