/*
 * Callback that receives the new VPN state each time VpnDetector reports a change.
 */
package com.jalromex.vpndetection;

public interface VpnChangeListener {
    void onVpnStateChanged(boolean active);
}
