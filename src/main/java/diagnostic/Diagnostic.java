package diagnostic;

import androidx.annotation.NonNull;

/** What a module reports about its settings and integration when diagnostics are asked for. */
public abstract class Diagnostic {
    @NonNull
    public abstract String getSettingsInfo();

    @NonNull
    public abstract String getIntegrationResult();

    public abstract boolean hasSettings();
}
