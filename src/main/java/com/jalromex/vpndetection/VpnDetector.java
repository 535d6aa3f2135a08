/*
 * Decides whether a VPN is up by combining two checks: a network that reports the VPN transport,
 * or an interface that is up and has a tunnel-style name. startWatching registers a VPN network
 * callback and a default network callback once per process. It also registers a connectivity
 * broadcast receiver when other apps' networks cannot be requested. Every event from these sources
 * goes to onNetworkEvent, which recomputes the state from scratch and notifies the single stored
 * listener only when the state differs from the last known value. The watch state is static and
 * guarded by LOCK, and the Context comes lazily from Unity's current activity.
 */
package com.jalromex.vpndetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.unity3d.player.UnityPlayer;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Detects whether a VPN is active and reports VPN state changes to a {@link VpnChangeListener}.
 */
public final class VpnDetector {

    /** {@link #startWatching} could not watch other apps' networks; only this app's own VPN networks are watched. */
    public static final int WATCH_OWN_VPNS = 1;
    /** {@link #startWatching} watches other apps' networks too; every on-device VPN is detected. */
    public static final int WATCH_ALL_VPNS = 2;
    /**
     * Returned when startWatching registers nothing: there is no context, no ConnectivityManager,
     * or registering the VPN callback threw. A later call tries again.
     */
    public static final int WATCH_NONE = 0;

    /**
     * Guards sWatching, sWatchingAllVpns, sLastKnownActive and sListener; onNetworkEvent runs its
     * network checks outside it.
     */
    private static final Object LOCK = new Object();

    /**
     * Cached application context, filled by the first getContext call that finds a Unity activity;
     * volatile because network callbacks can read it off the main thread.
     */
    private static volatile Context sAppContext;
    private static boolean sWatching;
    private static boolean sWatchingAllVpns;
    /**
     * Last reported VPN state; startWatching seeds it so that an already-active VPN does not
     * produce a change event when its callbacks first fire.
     */
    private static boolean sLastKnownActive;
    /**
     * Receiver of change events; every startWatching call replaces it, even when already watching.
     */
    private static VpnChangeListener sListener;

    private VpnDetector() {
    }

    /** Application context, falling back to the current Unity activity. */
    private static Context getContext() {
        Context activity = UnityPlayer.currentActivity;
        if (activity != null && sAppContext == null) {
            sAppContext = activity.getApplicationContext();
        }
        // Null only when nothing is cached and Unity has no current activity; the activity itself
        // is returned only if its application context came back null.
        return sAppContext != null ? sAppContext : activity;
    }

    /** True if an interface that is up has a tunnel-like name. */
    private static boolean hasVpnInterface() {
        try {
            // Any failure here, including one raised while enumerating interfaces, ends in the
            // catch and yields false.
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!iface.isUp()) {
                    continue;
                }

                String name = iface.getName();
                // Prefix match: for example tun0 or wg0 count as a VPN, while wlan0 or rmnet0 do
                // not.
                if (name != null && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("tap") || name.startsWith("wg"))) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // Interface enumeration can throw on restricted devices.
        }

        return false;
    }

    /** True if any known network reports the VPN transport. */
    private static boolean hasVpnTransport(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            Network[] networks = connectivityManager.getAllNetworks();
            // One network with the VPN transport is enough; networks whose capabilities come back
            // null are skipped.
            for (Network network : networks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // Treat any failure as "no VPN transport".
        }
        return false;
    }

    /** Calls NetworkRequest.Builder#setIncludeOtherUidNetworks(true) via reflection; false if unavailable. */
    private static boolean includeOtherUidNetworks(NetworkRequest.Builder builder) {
        try {
            // Reflection lets this run where the builder lacks the method; a missing method or an
            // exception thrown by the call both end in false.
            Class[] parameterTypes = {boolean.class};
            NetworkRequest.Builder.class.getMethod("setIncludeOtherUidNetworks", parameterTypes).invoke(builder, Boolean.TRUE);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Public entry that answers false when no context is available and otherwise runs the combined
     * check.
     */
    public static boolean isVpnActive() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        return isVpnActive(context);
    }

    private static ConnectivityManager.NetworkCallback newCallback() {
        // All three events only trigger a full re-check; the Network argument is ignored because
        // the state is recomputed from every network.
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onNetworkEvent();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                onNetworkEvent();
            }

            @Override
            public void onLost(Network network) {
                onNetworkEvent();
            }
        };
    }

    /** Re-checks the VPN state and notifies the listener when it changed. */
    private static void onNetworkEvent() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Computed before taking LOCK, so slow network queries do not block startWatching.
        boolean active = isVpnActive(context);
        VpnChangeListener listener;
        synchronized (LOCK) {
            // Repeated events are dropped here: if onAvailable and onCapabilitiesChanged both fire
            // for one VPN coming up, only the first sees a change from false to true.
            if (active == sLastKnownActive) {
                return;
            }
            sLastKnownActive = active;
            listener = sListener;
        }
        // The listener is called after LOCK is released, using the reference captured inside it.
        if (listener != null) {
            try {
                listener.onVpnStateChanged(active);
            } catch (Throwable e) {
                // Listener failures must not break network callbacks.
            }
        }
    }

    /**
     * Sets the listener and, on the first call, registers the network callbacks.
     *
     * @return {@link #WATCH_NONE}, {@link #WATCH_OWN_VPNS} or {@link #WATCH_ALL_VPNS}
     */
    public static int startWatching(VpnChangeListener listener) {
        synchronized (LOCK) {
            // Set before any early return, so even a WATCH_NONE result leaves this listener stored
            // for a later successful call.
            sListener = listener;
            if (!sWatching) {
                Context context = getContext();
                if (context == null) {
                    return WATCH_NONE;
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return WATCH_NONE;
                }
                // Baseline taken before registering, so callbacks compare against the state at
                // registration time.
                sLastKnownActive = isVpnActive(context);
                try {
                    // Asking for the VPN transport alone is not enough: a new builder requires
                    // NOT_VPN, which would exclude every VPN, so that capability is removed.
                    NetworkRequest.Builder builder = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                    boolean includesOtherUids = includeOtherUidNetworks(builder);
                    connectivityManager.registerNetworkCallback(builder.build(), newCallback());
                    // Marked as watching as soon as the VPN callback is registered; a failure
                    // before this point leaves sWatching false, so the next call tries again.
                    sWatching = true;
                    // Short-circuit: the broadcast receiver is registered only when other apps'
                    // networks could not be included.
                    sWatchingAllVpns = includesOtherUids || watchConnectivityBroadcast(context);
                } catch (Throwable e) {
                    return WATCH_NONE;
                }
                try {
                    // A second callback on the default network reports switches such as Wi-Fi to
                    // mobile, and each switch also triggers a re-check.
                    connectivityManager.registerDefaultNetworkCallback(newCallback());
                } catch (Throwable e) {
                    // The VPN callback alone is enough.
                }
            }
            // Reached both after the first registration and on repeat calls, which report the mode
            // chosen the first time.
            return sWatchingAllVpns ? WATCH_ALL_VPNS : WATCH_OWN_VPNS;
        }
    }

    private static boolean watchConnectivityBroadcast(Context context) {
        try {
            // Each connectivity broadcast runs the same re-check as the network callbacks; true
            // means registration did not throw.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onNetworkEvent();
                }
            }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isVpnActive(Context context) {
        // The transport check runs first; the interface-name scan runs only when no network
        // reports the VPN transport.
        return hasVpnTransport(context) || hasVpnInterface();
    }
}
