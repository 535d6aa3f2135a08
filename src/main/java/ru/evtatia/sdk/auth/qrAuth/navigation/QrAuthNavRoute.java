package ru.evtatia.sdk.auth.qrAuth.navigation;

import serialization.SerializableType;

/**
 * Marker interface with no members. Its only content is the serialization annotation.
 */
@SerializableType
public interface QrAuthNavRoute {
}
