/*
 * Lets an OffsetDateTime travel as serializable text: the wrapper names IsoSerializer, which
 * writes the value's toString and reads it back with OffsetDateTime.parse.
 */
package ru.evtatia.sdk.auth.api.deserializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.threeten.bp.OffsetDateTime

/** An OffsetDateTime that route arguments carry as its ISO-8601 text. */
@Serializable(with = WrappedOffsetDateTime.IsoSerializer::class)
data class WrappedOffsetDateTime(val value: OffsetDateTime) {

    object IsoSerializer : KSerializer<WrappedOffsetDateTime> {
        /**
         * PrimitiveKind.STRING makes formats encode the value as a single string, not a structure.
         */
        override val descriptor = PrimitiveSerialDescriptor("WrappedOffsetDateTime", PrimitiveKind.STRING)

        /**
         * toString prints the ISO-8601 form that parse accepts, so a round trip keeps the offset.
         */
        override fun serialize(encoder: Encoder, value: WrappedOffsetDateTime) = encoder.encodeString(value.value.toString())

        /**
         * Text that is not ISO-8601 makes parse throw.
         */
        override fun deserialize(decoder: Decoder) = WrappedOffsetDateTime(OffsetDateTime.parse(decoder.decodeString()))
    }
}
