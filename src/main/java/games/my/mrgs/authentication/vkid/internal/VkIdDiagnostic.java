/*
 * Reports the VK ID integration status for the diagnostics registry. It always reads as enabled
 * with no settings, and it shows as initialized once VKIdImpl's constructor has finished.
 */
package games.my.mrgs.authentication.vkid.internal;

import diagnostic.Diagnostic;

final class VkIdDiagnostic extends Diagnostic {

    private static final String TAG = "MRGSAuthenticationVKId";

    private boolean isInitialized;

    private VkIdDiagnostic() {}

    @Override
    public String getIntegrationResult() {
        return TAG + "{" +
                "\n\t" + "isEnabled: " + true +
                "\n\t" + "isInitialized: " + isInitialized +
                "\n}";
    }

    @Override
    public String getSettingsInfo() {
        return TAG + "{ empty }";
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    /**
     * Called at the end of VKIdImpl's constructor; the flag is never reset.
     */
    public void initialized() {
        isInitialized = true;
    }
}
