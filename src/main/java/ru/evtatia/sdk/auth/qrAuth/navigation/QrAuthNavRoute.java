/*
 * Empty interface marked Serializable; it declares no members at all.
 */
package ru.evtatia.sdk.auth.qrAuth.navigation;

import kotlinx.serialization.Serializable;

@Serializable
public interface QrAuthNavRoute {
}
