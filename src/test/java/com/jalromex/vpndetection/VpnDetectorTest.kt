/*
 * Checks that VpnDetector reads VPN state from the connectivity service and reports each VPN
 * transition once to the listener passed to startWatching. The test sets up the host activity,
 * then adds a network with the VPN transport to the connectivity shadow. It calls the registered
 * network callbacks by hand and expects the listener to receive true and then false.
 */
package com.jalromex.vpndetection

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dalravia.utils.DomovoyHuaweiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class VpnDetectorTest {
    @Test
    fun watchingReportsEachVpnChangeOnce() {
        Robolectric.buildActivity(DomovoyHuaweiActivity::class.java).setup()
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val changes = mutableListOf<Boolean>()
        // With no VPN network added yet the detector reports none, and startWatching here answers
        // WATCH_ALL_VPNS.
        assertFalse(VpnDetector.isVpnActive())
        assertEquals(VpnDetector.WATCH_ALL_VPNS, VpnDetector.startWatching { changes.add(it) })

        val vpn = ShadowNetwork.newInstance(77)
        // The VPN network is registered with the current active NetworkInfo; only the capabilities
        // set next mark it as a VPN.
        shadowOf(connectivity).addNetwork(vpn, connectivity.activeNetworkInfo)
        shadowOf(connectivity).setNetworkCapabilities(vpn, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        })
        assertTrue(VpnDetector.isVpnActive())
        // The shadow's registered callbacks are invoked directly to deliver the change; a list of
        // exactly one true shows it was reported once.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(vpn) }
        assertEquals(listOf(true), changes)

        shadowOf(connectivity).removeNetwork(vpn)
        // Losing the network must append exactly one false, giving [true, false].
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(vpn) }
        assertEquals(listOf(true, false), changes)
    }
}
