package games.my.support;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.support.internal.WidgetConfigCreator;

/**
 * How the support widget opens: a ready auth code (else one comes from the credential provider),
 * fullscreen or not, the page and the texts of the permission dialogs.
 */
public final class MGSupportWidgetConfig implements Parcelable {

    public static final Creator<MGSupportWidgetConfig> CREATOR = new WidgetConfigCreator();

    @Nullable
    public String authCode;
    public boolean isFullscreen;
    @NonNull
    public MGSupportWidgetPage page = MGSupportWidgetPage.makeCustomPath("/");
    @Nullable
    public MGSupportLocalization localization;

    public MGSupportWidgetConfig() {
    }

    public MGSupportWidgetConfig(@NonNull Parcel source) {
        authCode = source.readString();
        isFullscreen = source.readInt() != 0;
        page = MGSupportWidgetPage.makeCustomPath(source.readString());
        localization = source.readParcelable(MGSupportLocalization.class.getClassLoader());
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(authCode);
        dest.writeInt(isFullscreen ? 1 : 0);
        dest.writeString(page.path);
        dest.writeParcelable(localization, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
