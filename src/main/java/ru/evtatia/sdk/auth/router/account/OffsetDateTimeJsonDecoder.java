/*
 * Decodes a JSON string through the WrappedOffsetDateTime companion's serializer, wrapped by
 * SerializerFactory.nullable, and returns Object for the caller to cast.
 */
package ru.evtatia.sdk.auth.router.account;

import serializers.SerializerFactory;

import kotlinx.serialization.json.Json;

import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime;

public abstract class OffsetDateTimeJsonDecoder {
    public static Object decodeOffsetDateTime(WrappedOffsetDateTime.Companion $this$decodeOffsetDateTime, Json.Default json, String element) {
        return json.decodeFromString(SerializerFactory.nullable($this$decodeOffsetDateTime.serializer()), element);
    }
}
