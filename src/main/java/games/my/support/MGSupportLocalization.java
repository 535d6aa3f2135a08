package games.my.support;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.support.internal.LocalizationCreator;

/**
 * Texts of the dialogs that ask for the storage permission before a file download; a null text
 * falls back to the SDK's own string.
 */
public final class MGSupportLocalization implements Parcelable {

    public static final Creator<MGSupportLocalization> CREATOR = new LocalizationCreator();

    /** Rationale title, message, ok and cancel, then settings title, message, settings and cancel. */
    private final String[] texts = new String[8];

    public MGSupportLocalization() {
    }

    public MGSupportLocalization(@NonNull Parcel source) {
        source.readStringArray(texts);
    }

    public void setWritePermissionRationaleDialogParams(String title, String message, String okButton, String cancelButton) {
        set(0, title, message, okButton, cancelButton);
    }

    public void setWritePermissionSettingsDialogParams(String title, String message, String settingsButton, String cancelButton) {
        set(4, title, message, settingsButton, cancelButton);
    }

    /** The rationale dialog's texts (index 0-3) or the settings dialog's (4-7). */
    @Nullable
    public String getText(int index) {
        return texts[index];
    }

    private void set(int from, String... values) {
        System.arraycopy(values, 0, texts, from, values.length);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeStringArray(texts);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
