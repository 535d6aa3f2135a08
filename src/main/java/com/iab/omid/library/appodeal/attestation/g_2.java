/*
 * Tries to attach an attestation listener to a WebView. It calls f_2.a and returns true only when
 * l_2.a accepts "WEB_MESSAGE_LISTENER" and the c_2 check passes. A missing class or any exception
 * is logged through d_2 and yields false.
 */
package com.iab.omid.library.appodeal.attestation;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.iab.omid.library.appodeal.utils.d_2;

import m2.l_2;

public class g_2 {
    
    public static boolean a(@NonNull WebView webView) {
        try {
            // The && short-circuits, so c_2 is consulted only after the feature check passes.
            if (l_2.a("WEB_MESSAGE_LISTENER")
                    && c_2.a(com.iab.omid.library.appodeal.internal.g_2.b().a()).b()) {
                f_2.a(webView);
                return true;
            }
        } catch (NoClassDefFoundError e) {
            d_2.a("androidx.webkit not available, skipping attestation listener initialization");
        } catch (Exception e) {
            d_2.a("Error during initialization of AttestationMessageListener", e);
        }
        return false;
    }
}
