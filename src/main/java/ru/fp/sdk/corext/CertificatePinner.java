/*
 * Prepares and checks server trust for HttpsURLConnection objects, and reports proxy failures.
 * verifyPins runs before a connection is used: it hands the connection to the current pin set's
 * policy, or installs a socket factory built on a fallback trust manager from the app settings.
 * checkServerCertificates runs after the handshake: it compares the Base64 form of each server
 * public key with the configured pinned keys, then falls back to the pin set's policy.
 * onProxyConnectFailed passes a failed proxy attempt to the configured ProxySelector; if that call
 * fails, it logs a warning and launches a task that sends a ProxyFailureEvent. Settings, pins and
 * events are read lazily through the LazyHelper holders, and every log text and the protocol name
 * are assembled at runtime by the same step-and-collect byte loop.
 */
package ru.fp.sdk.corext;

import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import ru.fp.sdk.corext.global.ProxyFailureEvent;

/**
 * Implements ConnectionGuard. It keeps no mutable state of its own: each call reads the current
 * values from the holders, so later settings or pin changes take effect on the next call.
 */
public final class CertificatePinner implements ConnectionGuard {
    /**
     * Yields a Clock whose settings value is the AppSettings that supplies the fallback trust
     * manager, the proxy selector and the pinned key set.
     */
    public final LazyHelper configHolder;
    /**
     * Yields a PinHolder whose pinSet value may be null; a non-null PinSet takes precedence over
     * the fallback trust manager in verifyPins.
     */
    public final LazyHelper pinHolder;
    /**
     * Yields the EventHolder whose runner launches the proxy failure event task.
     */
    public final LazyHelper eventHolder;
    public final LazyHelper secureRandomHolder;

    public CertificatePinner(LazyHelper configHolder, LazyHelper pinHolder, LazyHelper eventHolder) {
        this.configHolder = configHolder;
        this.pinHolder = pinHolder;
        this.eventHolder = eventHolder;
        // Created here rather than passed in; its value is the SecureRandom given to
        // SSLContext.init in verifyPins.
        this.secureRandomHolder = kotlin.d_2.b(SecureRandomFactory.INSTANCE);
    }

    /**
     * Leaves the connection unchanged when there is neither a pin set nor a fallback trust
     * manager. HttpsURLConnection accepts a new socket factory only before it connects, so this
     * must run before the connection is opened.
     */
    public final void verifyPins(HttpsURLConnection connection) {
        try {
            // Pin set first: when one exists, its policy alone configures the connection and the
            // fallback path below is skipped.
            PinSet dynamicPin = (PinSet) ((PinHolder) this.pinHolder.getValue()).pinSet.getValue();
            if (dynamicPin != null) {
                dynamicPin.policy.configure(connection);
                return;
            }
            X509TrustManager fallbackManager = ((AppSettings) ((Clock) this.configHolder.getValue()).settings.getValue()).trustManager;
            // Without a fallback trust manager, the connection keeps its default socket factory.
            if (fallbackManager == null) return;

            // Decode the SSLContext protocol name
            byte[] algBytes = {84, 28, 96, 76, 38, -126, 24, 83, -111, 10, 46};
            // Each pass hands the byte at the current index, the list and the index to
            // ByteCollector.append, then continues from the index it returns. That index is
            // advanced by the next entry of algSteps while entries remain, and the loop ends once
            // the index reaches 11, the length of algBytes.
            List<Integer> algSteps = CollectionsKt.listOf(2, 3, 3);
            ArrayList<Byte> algDecoded = new ArrayList<>();
            int algIndex = 0;
            int algStep = 0;
            while (algIndex < 11) {
                algIndex = ByteCollector.append(algBytes[algIndex], algDecoded, algIndex, 1);
                if (algStep < algSteps.size()) {
                    algIndex += algSteps.get(algStep);
                    algStep++;
                }
            }
            // The collected bytes are read as UTF-8. If the resulting name is unknown to the
            // platform, getInstance throws NoSuchAlgorithmException, which leaves through
            // sneakyThrow unchanged.
            SSLContext context = SSLContext.getInstance(new String(CollectionsKt.toByteArray(algDecoded), Charsets.UTF_8));
            // Passing null key managers means no client certificate is offered; the fallback
            // manager is the only one that judges the server chain.
            context.init(null, new X509TrustManager[]{fallbackManager}, (SecureRandom) this.secureRandomHolder.getValue());
            // The factory replaces the default one for this connection only.
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, propagates to the caller as is, without
            // wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing when no ProxySelector is configured or when the selector call completes
     * normally. The warning and the event are produced only when connectFailed, URI.create or
     * proxy.address() throws.
     */
    public final void onProxyConnectFailed(String url, Proxy proxy, IOException exception) {
        ProxySelector selector = ((AppSettings) ((Clock) this.configHolder.getValue()).settings.getValue()).proxySelector;
        if (selector != null) {
            Object result;
            try {
                // URI.create throws on a malformed url; that exception lands in the catch below
                // like any other failure.
                selector.connectFailed(URI.create(url), proxy.address(), exception);
                result = Result.c(Unit.INSTANCE);
            } catch (CancellationException e) {
                // CancellationException is rethrown rather than stored, so cancellation of the
                // surrounding work is not reported as a proxy failure.
                throw e;
            } catch (Throwable e) {
                // The failure is kept as a result value, so the reporting below runs instead of
                // the exception propagating.
                result = Result.c(ResultKt.createFailure(e));
            }
            if (Result.g(result) != null) {
                byte[] tagBytes = {67, -48, -52, -48, -96, 111, -68, 24, -108, 110, 72, -81, 94, -71, 110, -15, -8, 101, -87,
                        66, 16, -59, 99, -11, 42, -41, 116, 64, 19, 105, -125, 125, 27, 111, -123, -26, -16, 36, 110,
                        -54, -64, -35, 72, 73, -77, -57, 101, -89, 68, -107, -57, 108, -88, -18, 112, -93, -100, 101,
                        115, 104, 114, 60, -102};
                List<Integer> tagSteps = CollectionsKt.listOf(4, 3, 4, 2, 4, 3, 2, 3, 4, 3, 3, 4, 2, 2, 2, 2);
                ArrayList<Byte> tagDecoded = new ArrayList<>();
                int tagIndex = 0;
                int tagStep = 0;
                // Same step-and-collect loop as in verifyPins, here over tagBytes with tagSteps;
                // it produces the log tag.
                while (tagIndex < 63) {
                    tagIndex = ByteCollector.append(tagBytes[tagIndex], tagDecoded, tagIndex, 1);
                    if (tagStep < tagSteps.size()) {
                        tagIndex += tagSteps.get(tagStep);
                        tagStep++;
                    }
                }
                String tag = new String(CollectionsKt.toByteArray(tagDecoded), Charsets.UTF_8);

                byte[] messageBytes = {102, -27, 108, 97, -114, -86, 105, -13, -103, 125, 108, -65, 24, 5, 127, 101, 46, 78, 2,
                        100, -84, 89, 72, 32, 38, -124, -79, 116, 23, -119, 36, 40, 111, 72, -10, 0, -24, 32, -2, -121,
                        77, 103, 25, 18, 124, -113, 101, -43, -80, -96, 116, 94, -44, 8, -101, 32, 69, -61, 65, -53,
                        112, -42, -37, 114, 96, 14, 118, 111, 47, -127, 120, 117, -50, 121, 80, 118, 32, -50, -8, 99,
                        -87, -95, 111, 57, 76, 110, 8, 116, 110, -117, -61, -82, 63, 101, 27, -57, 83, 99, -45, 95, 98,
                        -105, 116, -21, 72, 21, -26, 105, 109, -68, 111, 42, -69, 110, 2, 90, -125, -91, 32, 45, 88,
                        101, -116, -95, -126, -96, 114, -62, 56, -69, 9, 114, -114, 63, -11, 111, 126, -113, 114, 98,
                        -94, -108, 6};
                List<Integer> messageSteps = CollectionsKt.listOf(2, 2, 3, 4, 3, 3, 3, 4, 4, 3, 4, 3, 4, 4, 2, 3, 2, 2,
                        2, 2, 2, 2, 2, 4, 3, 4, 4, 2, 2, 4, 2, 4, 4, 3, 2, 4);
                ArrayList<Byte> messageDecoded = new ArrayList<>();
                int messageIndex = 0;
                int messageStep = 0;
                // Same loop for the warning message text, bounded by 143.
                while (messageIndex < 143) {
                    messageIndex = ByteCollector.append(messageBytes[messageIndex], messageDecoded, messageIndex, 1);
                    if (messageStep < messageSteps.size()) {
                        messageIndex += messageSteps.get(messageStep);
                        messageStep++;
                    }
                }
                AppLogger.warn(tag, new String(CollectionsKt.toByteArray(messageDecoded), Charsets.UTF_8), null, 12);

                EventHolder events = (EventHolder) this.eventHolder.getValue();
                ProxyFailureEvent event = new ProxyFailureEvent();
                // The runner is cast to DefaultTaskRunner, so a holder with another TaskRunner
                // type fails here with ClassCastException.
                TaskRunner runner = events.runner;
                // The task carries the holder and a fresh ProxyFailureEvent; launch schedules the
                // send, and this method returns without waiting for it.
                SendEventTask task = new SendEventTask(events, event, null);
                ((DefaultTaskRunner) runner).launch(task);
            }
        }
    }

    /**
     * Returns true without checking when the API level is below 26 or the pinned set is empty.
     * Otherwise it returns true on the first server key that is in the set. With no match, it
     * returns false when there is no pin set, and true or false according to the pin set's
     * policy.isEnabled(). getServerCertificates needs a completed handshake; its exception leaves
     * through sneakyThrow. Example: pinned {"K2"} and chain keys "K1","K2" give no match on the
     * first pass and true on the second.
     */
    public final boolean checkServerCertificates(HttpsURLConnection connection) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // Keys are compared as Strings, so entries must be in the same Base64 form
                // produced below.
                Set pinnedKeys = ((AppSettings) ((Clock) this.configHolder.getValue()).settings.getValue()).pinnedKeys;
                if (pinnedKeys.isEmpty()) {
                    return true;
                }
                for (Certificate certificate : connection.getServerCertificates()) {
                    Object encodedResult;
                    try {
                        // Flag 2 is Base64.NO_WRAP, so the string has padding but no line breaks.
                        // It encodes the whole encoded public key, not a hash of it.
                        encodedResult = Result.c(Base64.encodeToString(certificate.getPublicKey().getEncoded(), 2));
                    } catch (CancellationException e) {
                        throw e;
                    } catch (Throwable e) {
                        // A certificate whose key cannot be encoded yields a failure here instead
                        // of aborting the method.
                        encodedResult = Result.c(ResultKt.createFailure(e));
                    }
                    if (Result.j(encodedResult)) {
                        encodedResult = null;
                    }
                    String publicKey = (String) encodedResult;
                    if (publicKey == null) {
                        // A key that could not be encoded stops the scan, so later certificates in
                        // the chain are not compared; control moves on to the pin set check.
                        break;
                    }
                    // A single matching key anywhere in the chain is enough for success.
                    if (pinnedKeys.contains(publicKey)) {
                        byte[] tagBytes = {67, -37, 13, -20, -30, 111, -37, -25, 110, -88, -89, 110, 105, -42, 101, 101, 6,
                                -124, 99, -112, 121, 107, 116, -108, -114, 63, 17, 105, -117, 42, 33, -49, 111, 83, -99,
                                -126, 110, 39, -32, -100, 37, 72, 113, 35, 65, 101, 100, -85, -111, 108, 113, -120, 112,
                                34, 61, 111, 102, 101, -96, 80, -83, 114, 33, -14, -45, 60};
                        List<Integer> tagSteps = CollectionsKt.listOf(4, 2, 2, 2, 3, 3, 4, 4, 3, 4, 3, 3, 2, 4, 3, 4);
                        ArrayList<Byte> tagDecoded = new ArrayList<>();
                        int tagIndex = 0;
                        int tagStep = 0;
                        // Builds the debug log tag with the same loop, bounded by 66.
                        while (tagIndex < 66) {
                            tagIndex = ByteCollector.append(tagBytes[tagIndex], tagDecoded, tagIndex, 1);
                            if (tagStep < tagSteps.size()) {
                                tagIndex += tagSteps.get(tagStep);
                                tagStep++;
                            }
                        }
                        String tag = new String(CollectionsKt.toByteArray(tagDecoded), Charsets.UTF_8);

                        byte[] prefixBytes = {83, -48, 30, 83, -80, -119, 91, 50, 76, -7, 120, -112, 32, 100, 52, 112, 4, 28,
                                75, 105, -127, -55, 110, 72, -18, -40, -14, 110, 95, -23, 105, -34, 77, 110, -91, -80,
                                58, 50, 103, 66, -23, -53, -80, 32, -50, 93, 99, 70, -64, -17, 67, 104, -127, -11, -119,
                                51, 101, 15, 75, 33, 99, -88, -72, -17, 107, -86, 55, 32, 107, 3, -15, -99, 102, 99,
                                -123, 111, -96, 64, -102, 114, -12, -110, 121, 32, 112, -19};
                        List<Integer> prefixSteps = CollectionsKt.listOf(2, 4, 3, 2, 3, 2, 4, 2, 2, 4, 4, 2, 4, 4, 3, 3,
                                2, 4, 2, 3, 3, 2);
                        ArrayList<Byte> prefixDecoded = new ArrayList<>();
                        int prefixIndex = 0;
                        int prefixStep = 0;
                        while (prefixIndex < 86) {
                            prefixIndex = ByteCollector.append(prefixBytes[prefixIndex], prefixDecoded, prefixIndex, 1);
                            if (prefixStep < prefixSteps.size()) {
                                prefixIndex += prefixSteps.get(prefixStep);
                                prefixStep++;
                            }
                        }
                        // The log message is the collected prefix, then the connection URL, then
                        // the suffix built below.
                        StringBuilder message = new StringBuilder()
                                .append(new String(CollectionsKt.toByteArray(prefixDecoded), Charsets.UTF_8))
                                .append(connection.getURL());

                        byte[] suffixBytes = {32, 23, -19, -76, -45, 115, -85, 82, 117, 77, 65, 43, -128, 99, -113, -112, -25,
                                -28, 99, 45, -4, -88, 101, -112, 116, -17, 101, 126, -61, -57, 126, 100, -32, -40, -40,
                                101, 116, -17, 100, 36, 71};
                        List<Integer> suffixSteps = CollectionsKt.listOf(4, 2, 4, 4, 3, 3, 4, 3, 2, 2);
                        ArrayList<Byte> suffixDecoded = new ArrayList<>();
                        int suffixIndex = 0;
                        int suffixStep = 0;
                        while (suffixIndex < 41) {
                            suffixIndex = ByteCollector.append(suffixBytes[suffixIndex], suffixDecoded, suffixIndex, 1);
                            if (suffixStep < suffixSteps.size()) {
                                suffixIndex += suffixSteps.get(suffixStep);
                                suffixStep++;
                            }
                        }
                        // The match is logged at debug level and the check passes immediately.
                        AppLogger.debug(tag, message.append(new String(CollectionsKt.toByteArray(suffixDecoded),
                                Charsets.UTF_8)).toString(), false);
                        return true;
                    }
                }

                // The same pin set that verifyPins consults. Here it decides only the outcome when
                // no pinned key matched.
                PinSet configuredPins = (PinSet) ((PinHolder) this.pinHolder.getValue()).pinSet.getValue();
                if (configuredPins == null) {
                    // No pin set and no matching key means the check fails.
                    return false;
                }
                // An enabled policy lets the connection pass despite the mismatch; the mismatch is
                // recorded as a warning with the URL.
                if (configuredPins.policy.isEnabled()) {
                    byte[] tagBytes = {67, 7, -74, -73, -70, 111, 106, -7, -66, 97, 110, -7, 44, 110, 44, 48, 78, 36, 101,
                            -36, -6, 99, 78, -98, 56, 116, 67, 64, -40, 105, -110, -128, 39, 111, 9, -83, 110, 16, -84,
                            72, 52, 87, 101, 0, 19, 108, -34, -103, 24, 112, -118, 1, -92, -117, 101, -88, -35, 82, 114,
                            68, -122, -72};
                    List<Integer> tagSteps = CollectionsKt.listOf(4, 4, 2, 4, 2, 3, 3, 3, 2, 2, 2, 2, 3, 4, 3, 3);
                    ArrayList<Byte> tagDecoded = new ArrayList<>();
                    int tagIndex = 0;
                    int tagStep = 0;
                    while (tagIndex < 62) {
                        tagIndex = ByteCollector.append(tagBytes[tagIndex], tagDecoded, tagIndex, 1);
                        if (tagStep < tagSteps.size()) {
                            tagIndex += tagSteps.get(tagStep);
                            tagStep++;
                        }
                    }
                    String tag = new String(CollectionsKt.toByteArray(tagDecoded), Charsets.UTF_8);

                    byte[] prefixBytes = {83, 57, 118, 83, -112, -64, 76, 16, -118, 38, 32, -85, -25, -38, -114, 112, 124, -61,
                            -42, -105, 105, -114, 64, -47, 62, 110, -37, -85, 80, -81, 110, 3, 114, 25, -9, 105, 98,
                            110, 119, 125, 110, 107, 79, 18, 103, -26, 63, 93, 32, 61, 56, -51, 120, 99, 117, 87, -127,
                            104, -77, -48, 101, 3, 32, 99, -6, 17, 107, 16, -106, -123, 32, 56, -113, 102, -65, -7, 111,
                            -99, -50, 43, 114, -30, 115, 32, -25, -66, 126};
                    List<Integer> prefixSteps = CollectionsKt.listOf(2, 2, 3, 4, 4, 4, 4, 4, 4, 3, 3, 4, 3, 2, 2, 2, 3,
                            2, 2, 3, 2, 3);
                    ArrayList<Byte> prefixDecoded = new ArrayList<>();
                    int prefixIndex = 0;
                    int prefixStep = 0;
                    while (prefixIndex < 87) {
                        prefixIndex = ByteCollector.append(prefixBytes[prefixIndex], prefixDecoded, prefixIndex, 1);
                        if (prefixStep < prefixSteps.size()) {
                            prefixIndex += prefixSteps.get(prefixStep);
                            prefixStep++;
                        }
                    }
                    StringBuilder message = new StringBuilder()
                            .append(new String(CollectionsKt.toByteArray(prefixDecoded), Charsets.UTF_8))
                            .append(connection.getURL());

                    byte[] suffixBytes = {32, -21, 42, 102, 39, 64, 97, 68, -11, 105, -56, -84, -54, 52, 108, -81, 74, 101, -85,
                            -88, 100, -125, -59, 44, -41, 10, -124, 86, 32, -44, 91, 99, 64, 98, -56, 125, 68, 63, 117,
                            114, -126, -3, 116, 65, 123, 32, -106, 114, -48, -115, 112, 40, -83, -37, 101, -101, -29,
                            105, 117, 114, -21, -74, 96, 97, 109, 84, 66, 105, -119, 41, 58, 116, 96, -37, 3, 51, 116,
                            -63, -112, -116, 101, -23, 67, -38, 60, 100, 0, -12, 19, 17, 32, -80, -99, 105, -127, -22,
                            46, 52, 110, 14, -83, 32, 44, 60, 28, 119, 68, 53, 16, -22, 35, 69, 66, 85, 71, 32, 109,
                            111, 100, 101};
                    List<Integer> suffixSteps = CollectionsKt.listOf(2, 2, 2, 4, 2, 2, 2, 4, 4, 4, 3, 2, 4, 3, 4, 4, 2,
                            3, 4, 3, 4, 4, 2, 4, 2, 4, 4);
                    ArrayList<Byte> suffixDecoded = new ArrayList<>();
                    int suffixIndex = 0;
                    int suffixStep = 0;
                    while (suffixIndex < 120) {
                        suffixIndex = ByteCollector.append(suffixBytes[suffixIndex], suffixDecoded, suffixIndex, 1);
                        if (suffixStep < suffixSteps.size()) {
                            suffixIndex += suffixSteps.get(suffixStep);
                            suffixStep++;
                        }
                    }
                    AppLogger.warn(tag, message.append(new String(CollectionsKt.toByteArray(suffixDecoded),
                            Charsets.UTF_8)).toString(), null, 12);
                    return true;
                }
                // The pin set exists but its policy is not enabled, so a mismatch fails the check.
                return false;
            }

            // Public key pinning is only checked from API 26 on
            byte[] tagBytes = {67, 78, 64, -110, 111, 33, 126, 59, 110, 6, 37, 53, -39, 110, -92, 85, 15, 101, -71, 56, 122,
                    105, 99, -27, -18, 113, 0, 116, -37, 31, -51, 34, 105, -102, -17, 111, 53, 65, -29, -17, 110, -33,
                    -18, 72, 110, 84, 101, -36, -43, 76, 108, -23, 0, -95, 114, 112, 102, -74, 101, 125, 77, 114, -87,
                    -128, 127};
            List<Integer> tagSteps = CollectionsKt.listOf(3, 3, 4, 3, 4, 4, 4, 2, 4, 2, 2, 3, 4, 2, 2, 3);
            ArrayList<Byte> tagDecoded = new ArrayList<>();
            int tagIndex = 0;
            int tagStep = 0;
            while (tagIndex < 65) {
                tagIndex = ByteCollector.append(tagBytes[tagIndex], tagDecoded, tagIndex, 1);
                if (tagStep < tagSteps.size()) {
                    tagIndex += tagSteps.get(tagStep);
                    tagStep++;
                }
            }
            String tag = new String(CollectionsKt.toByteArray(tagDecoded), Charsets.UTF_8);

            byte[] messageBytes = {83, 18, 122, -36, -115, 83, 77, 89, 76, -126, 116, -35, 32, 99, 114, -123, 112, 86, 110, -42,
                    26, 105, 93, -67, 110, 38, 70, 32, -97, 110, -75, 62, -47, 105, -95, -27, -65, 110, 96, -70, 92, 51,
                    103, 36, -87, 126, -75, 32, 118, -28, 12, 57, 99, 97, 8, 104, 19, -12, 94, 101, 68, -44, 99, 68, 4,
                    61, 107, -128, -25, 32, -64, -69, 105, 107, 117, 115, 72, -88, 32, -1, -121, -21, 97, 117, -105, 60,
                    -45, 110, 89, -124, 97, 31, -7, 118, 37, 45, 4, 97, -117, 96, 105, -116, 23, 108, -40, -69, 97,
                    -101, 82, -32, 98, -59, -37, 108, -77, 122, 29, 101, 69, -69, 25, 110, 32, -54, -2, 102, -12, -107,
                    86, 111, 114, 32, 99, 117, 114, 114, 101, 110, 116, 32, 65, 110, 100, 114, 111, 105, 100, 32, 79,
                    83};
            List<Integer> messageSteps = CollectionsKt.listOf(4, 2, 3, 3, 4, 2, 4, 3, 3, 4, 4, 4, 2, 3, 2, 3, 2, 2,
                    2, 2, 4, 3, 2, 2, 3, 2, 2, 2, 3, 2, 3, 4, 2, 3);
            ArrayList<Byte> messageDecoded = new ArrayList<>();
            int messageIndex = 0;
            int messageStep = 0;
            while (messageIndex < 150) {
                messageIndex = ByteCollector.append(messageBytes[messageIndex], messageDecoded, messageIndex, 1);
                if (messageStep < messageSteps.size()) {
                    messageIndex += messageSteps.get(messageStep);
                    messageStep++;
                }
            }
            // Below API 26 the check is skipped: an info message is logged and the connection is
            // accepted.
            AppLogger.info(tag, new String(CollectionsKt.toByteArray(messageDecoded), Charsets.UTF_8), true);
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is not checked at runtime, so the original Throwable
        // is thrown unchanged. The method never returns normally; its return type only lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
