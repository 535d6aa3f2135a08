package games.my.mrgs.authentication.internal;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSKtKt;

/** A page opened in a browser's custom tab, its close reported to the activity's onActivityResult. */
public final class CustomTab {
    private static final String SYSTEM_CHOICE = "games.my.mrgs.BROWSER_SYSTEM_CHOICE";
    private final Uri uri;

    public CustomTab(@NonNull String url) {
        this.uri = Uri.parse(url);
    }

    /** False when no browser could open it. Where no browser offers custom tabs, the system picks one. */
    public boolean openCustomTabForResult(@NonNull Activity activity, int requestCode) {
        String browserPackage = MRGSKtKt.findBrowserPackage(activity);
        return MRGSKtKt.launchCustomTab(activity, uri, requestCode, browserPackage != null ? browserPackage : SYSTEM_CHOICE);
    }
}
