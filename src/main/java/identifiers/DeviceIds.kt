@file:JvmName("DeviceIds")

package identifiers

import games.my.mrgs.MRGSDevice
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The SDK's device id (open UDID), waited for. */
suspend fun fetchDeviceId(device: MRGSDevice): String? = suspendCoroutine { continuation ->
    device.getOpenUDID { continuation.resume(it) }
}
