/*
 * Records Google sign-in diagnostics: the configured params, if any, and whether initialization
 * finished. The integration summary takes "enabled" to mean that params are set. The settings text
 * is either the params' toString or an empty marker with the tag.
 */
package games.my.mrgs.authentication.google.signin.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.google.signin.MRGSGoogleSignInParams;

import diagnostic.Diagnostic;

final class GoogleSignInDiagnostic extends Diagnostic {

    private static final String TAG = "MRGSAuthenticationGoogleSignIn";

    @Nullable
    MRGSGoogleSignInParams googleSignInParams;

    private boolean isGoogleSignInInitialized;

    /**
     * The constructor is private, so only code inside this class can create an instance.
     */
    private GoogleSignInDiagnostic() {
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        // Example output with params set before initialization: the tag, then "isEnabled: true"
        // and "isInitialized: false", each on its own tab-indented line.
        return TAG + "{" + "\n" +
                "\t" + "isEnabled: " + hasSettings() + "\n" +
                "\t" + "isInitialized: " + isGoogleSignInInitialized + "\n" +
                "}";
    }

    @NonNull
    @Override
    public String getSettingsInfo() {
        return googleSignInParams != null ? googleSignInParams.toString() : TAG + "{ empty }";
    }

    @Override
    public boolean hasSettings() {
        return googleSignInParams != null;
    }

    public void initialized() {
        // The flag can only be switched on; nothing here resets it.
        isGoogleSignInInitialized = true;
    }

    public void setGoogleSignInParams(@Nullable MRGSGoogleSignInParams googleSignInParams) {
        this.googleSignInParams = googleSignInParams;
    }
}
