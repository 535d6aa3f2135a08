/*
 * Holds no members; the private constructor only stops instantiation.
 */
package com.jalromex.webview;

public final class WebViewResources {

    private WebViewResources() {
        // Utility class
    }
}
