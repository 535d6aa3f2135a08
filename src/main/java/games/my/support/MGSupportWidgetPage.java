package games.my.support;

import androidx.annotation.NonNull;

/**
 * The widget page to open, as a path on the support site.
 */
public final class MGSupportWidgetPage {

    @NonNull
    public final String path;

    private MGSupportWidgetPage(@NonNull String path) {
        this.path = path;
    }

    @NonNull
    public static MGSupportWidgetPage makeCustomPath(@NonNull String path) {
        return new MGSupportWidgetPage(path);
    }
}
