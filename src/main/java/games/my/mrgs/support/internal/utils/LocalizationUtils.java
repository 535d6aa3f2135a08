/*
 * Picks the error dialog texts, preferring strings from a caller-supplied localization and falling
 * back to the app's own string resources.
 */
package games.my.mrgs.support.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.support.MRGSMyGamesSupportLocalization;
import games.my.mrgs.support.R;
import games.my.mrgs.utils.MRGSStringUtils;

public final class LocalizationUtils {


    private LocalizationUtils() {
    }

    @NonNull
    public static String getErrorDialogButton(@NonNull Context context, @Nullable MRGSMyGamesSupportLocalization localization) {
        // The override is used only when the localization is present and its text is non-empty. A
        // localization whose button text is empty still yields the resource string. The message
        // and title getters apply the same rule.
        if (localization != null && MRGSStringUtils.isNotEmpty(localization.getErrorDialogButton())) {
            return localization.getErrorDialogButton();
        }
        return context.getString(R.string.mrgs_support_error_dialog_button);
    }

    @NonNull
    public static String getErrorDialogMessage(@NonNull Context context, @Nullable MRGSMyGamesSupportLocalization localization) {
        if (localization != null && MRGSStringUtils.isNotEmpty(localization.getErrorDialogMessage())) {
            return localization.getErrorDialogMessage();
        }
        return context.getString(R.string.mrgs_support_error_dialog_message);
    }

    @NonNull
    public static String getErrorDialogTitle(@NonNull Context context, @Nullable MRGSMyGamesSupportLocalization localization) {
        if (localization != null && MRGSStringUtils.isNotEmpty(localization.getErrorDialogTitle())) {
            return localization.getErrorDialogTitle();
        }
        return context.getString(R.string.mrgs_support_error_dialog_title);
    }
}
