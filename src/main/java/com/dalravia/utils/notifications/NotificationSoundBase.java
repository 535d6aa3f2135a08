/*
 * Empty abstract class in the notifications package; it declares no members.
 */
package com.dalravia.utils.notifications;

public abstract class NotificationSoundBase {
}
