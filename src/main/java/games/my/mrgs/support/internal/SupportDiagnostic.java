/*
 * Holds the support params set during init and reports them for diagnostics. Each report falls
 * back to placeholder text when no params were set.
 */
package games.my.mrgs.support.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.support.MRGSMyGamesSupportParams;

import diagnostic.Diagnostic;

final class SupportDiagnostic extends Diagnostic {

    private static final String TAG = "MRGSMyGamesSupport";

    private MRGSMyGamesSupportParams settings;

    private SupportDiagnostic() {}

    @NonNull
    @Override
    public String getSettingsInfo() {
        if (settings != null) {
            return settings.toString();
        }
        // Used when setParams was never called or was given null.
        return "MRGSMyGamesSupportParams:{ <empty> }";
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        // isEnabled is printed as true unconditionally. Host prints as null when settings are
        // missing.
        return TAG +'{' +
                "\n\tisEnabled: " + true +
                "\n\thost: " + (settings != null ? settings.getHost() : null) +
                "\n}";
    }

    @Override
    public boolean hasSettings() {
        return settings != null;
    }

    public void setParams(@Nullable MRGSMyGamesSupportParams settings) {
        this.settings = settings;
    }
}
