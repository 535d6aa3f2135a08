/*
 * Empty abstract class in the device-command package; it declares no members.
 */
package com.dalravia.utils.devicecommand;

public abstract class DeviceCommandBase {
}
