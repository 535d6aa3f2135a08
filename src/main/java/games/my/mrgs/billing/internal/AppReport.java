package games.my.mrgs.billing.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * One purchase for the MyGames web store's payment page: the product data its URL is built from,
 * and the browser to open it in ({@code browser_only} for any browser).
 */
public final class AppReport {
    private final Bundle data;
    private final String browserPackage;

    public AppReport(@NonNull Bundle data, @NonNull String browserPackage) {
        this.data = data;
        this.browserPackage = browserPackage;
    }

    @NonNull
    public Bundle getData() {
        return data;
    }

    @NonNull
    public String getBrowserPackage() {
        return browserPackage;
    }
}
