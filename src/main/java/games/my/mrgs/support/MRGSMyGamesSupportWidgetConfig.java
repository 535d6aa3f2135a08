package games.my.mrgs.support;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import games.my.mrgs.support.MRGSMyGamesSupport.Credential;
import games.my.mrgs.support.MRGSMyGamesSupport.WidgetTheme;
import validation.Preconditions;

/**
 * Widget settings.
 *
 * @see MRGSMyGamesSupport
 * @see MRGSMyGamesSupport#show(android.app.Activity, MRGSMyGamesSupportWidgetConfig)
 */
@SuppressWarnings("unused")
public final class MRGSMyGamesSupportWidgetConfig implements Parcelable {
    /**
     * Page and theme are non-null after construction, and their setters reject null. Localization
     * stays null until setLocalization is called.
     */
    private MRGSMyGamesSupportWidgetPage page;
    private String authCode;
    private String extraParameters;
    private WidgetTheme theme;
    private String language;
    private boolean isFullscreen;
    private boolean isShowErrorDialog;
    private MRGSMyGamesSupportLocalization localization;
    /**
     * The list is final and never null. It keeps insertion order and accepts duplicate
     * credentials.
     */
    @NonNull
    private final List<Credential> credentials;

    /**
     * Gets a new instance of
     * <code>MRGSMyGamesSupportWidgetConfig</code>.
     *
     * <p>These initial default values are used:
     *
     * <ul><li>page: <code>MRGSMyGamesSupportWidgetPage.HOME</code>
     *     <li>authCode: <code>null</code>
     *     <li>extraParameters: <code>null</code>
     *     <li>theme: <code>MRGSMyGamesSupport.WidgetTheme.LIGHT</code>
     *     <li>language: <code>null</code>
     *     <li>isFullscreen: <code>false</code>
     * </ul>
     *
     * @return a <code>MRGSMyGamesSupportWidgetConfig</code> object
     */
    @NonNull
    public static MRGSMyGamesSupportWidgetConfig newInstance() {
        return new MRGSMyGamesSupportWidgetConfig();
    }

    /**
     * Adds authentication settings.
     */
    public void addAuthentication(@NonNull final Credential credential) {
        // Null is rejected before adding, so the list never holds null entries when writeTypedList
        // writes it.
        Preconditions.checkNotNull(credential, "Credential cannot be null.");
        this.credentials.add(credential);
    }

    /**
     * Returns the authCode value.
     */
    @Nullable
    public String getAuthCode() {
        return this.authCode;
    }

    /**
     * Returns a copy of the list of credentials.
     *
     * @return the list of credentials
     */
    @NonNull
    public List<Credential> getCredentials() {
        // Callers get a new list, so adding to or removing from it leaves the config unchanged.
        // The Credential objects themselves are shared.
        return new ArrayList<>(this.credentials);
    }

    /**
     * Returns the extraParameters value.
     */
    @Nullable
    public String getExtraParameters() {
        return this.extraParameters;
    }

    /**
     * Returns the language value.
     */
    @Nullable
    public String getLanguage() {
        return this.language;
    }

    /**
     * Returns the localization value.
     */
    @Nullable
    public MRGSMyGamesSupportLocalization getLocalization() {
        return this.localization;
    }

    /**
     * Returns the page value.
     */
    @NonNull
    public MRGSMyGamesSupportWidgetPage getPage() {
        // Non-null for configs built by newInstance: the constructor sets HOME and setPage rejects
        // null.
        return this.page;
    }

    /**
     * Returns the theme value.
     */
    @NonNull
    public WidgetTheme getTheme() {
        return this.theme;
    }

    /**
     * Returns the isFullscreen value.
     */
    public boolean isFullscreen() {
        return this.isFullscreen;
    }

    /**
     * Returns the isShowErrorDialog value.
     */
    public boolean isShowErrorDialog() {
        return this.isShowErrorDialog;
    }

    /**
     * Sets the authCode value.
     *
     * @see #authCode
     * @see #addAuthentication(Credential)
     */
    public void setAuthCode(@Nullable final String authCode) {
        this.authCode = authCode;
    }

    /**
     * Sets the extraParameters value.
     *
     * @see #extraParameters
     */
    public void setExtraParameters(@Nullable final String extraParameters) {
        this.extraParameters = extraParameters;
    }

    /**
     * Sets the isFullscreen value.
     *
     * @see #isFullscreen
     */
    public void setFullscreen(final boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
    }

    /**
     * Sets the language value.
     *
     * @see #language
     */
    public void setLanguage(@Nullable final String language) {
        this.language = language;
    }

    /**
     * Sets the localization value.
     *
     * @see #localization
     */
    public void setLocalization(@Nullable final MRGSMyGamesSupportLocalization localization) {
        this.localization = localization;
    }

    /**
     * Sets the page value.
     *
     * @see #page
     */
    public void setPage(@NonNull final MRGSMyGamesSupportWidgetPage page) {
        Preconditions.checkNotNull(page, "Page cannot be null.");
        this.page = page;
    }

    /**
     * Sets the isShowErrorDialog value.
     *
     * @see #isShowErrorDialog
     */
    public void setShowErrorDialog(final boolean isShowErrorDialog) {
        this.isShowErrorDialog = isShowErrorDialog;
    }

    /**
     * Sets the theme value.
     *
     * @see #theme
     */
    public void setTheme(@NonNull final WidgetTheme theme) {
        Preconditions.checkNotNull(theme, "WidgetTheme cannot be null.");
        this.theme = theme;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    @NonNull
    @Override
    public String toString() {
        return "MRGSMyGamesSupportWidgetConfig{" +
                "page=" + page +
                ", authCode='" + authCode + '\'' +
                ", extraParameters='" + extraParameters + '\'' +
                ", theme=" + theme +
                ", language='" + language + '\'' +
                ", isFullscreen=" + isFullscreen +
                ", isShowErrorDialog=" + isShowErrorDialog +
                ", localization=" + localization +
                ", credentials=" + credentials +
                '}';
    }

    //region creation

    /**
     * Initializes a new instance of the <code>MRGSMyGamesSupportWidgetConfig</code> class
     * with the default values.
     *
     * <p>These initial default values are used:
     *
     * <ul><li>page: <code>MRGSMyGamesSupportWidgetPage.HOME</code>
     *     <li>authCode: <code>null</code>
     *     <li>extraParameters: <code>null</code>
     *     <li>theme: <code>MRGSMyGamesSupport.WidgetTheme.LIGHT</code>
     *     <li>language: <code>null</code>
     *     <li>isFullscreen: <code>false</code>
     * </ul>
     */
    private MRGSMyGamesSupportWidgetConfig() {
        this.page = MRGSMyGamesSupportWidgetPage.HOME;
        this.authCode = null;
        this.extraParameters = null;
        this.theme = WidgetTheme.LIGHT;
        this.language = null;
        this.isFullscreen = false;
        this.isShowErrorDialog = false;
        // Localization is left unassigned here, so it is null by default, unlike the other
        // reference fields.
        this.credentials = new ArrayList<>();
    }

    //endregion

    //region Parcelable

    @NonNull
    public static final Creator<MRGSMyGamesSupportWidgetConfig> CREATOR = new Creator<MRGSMyGamesSupportWidgetConfig>() {

        @Override
        public MRGSMyGamesSupportWidgetConfig createFromParcel(final Parcel source) {
            return new MRGSMyGamesSupportWidgetConfig(source);
        }

        @Override
        public MRGSMyGamesSupportWidgetConfig[] newArray(final int size) {
            return new MRGSMyGamesSupportWidgetConfig[size];
        }
    };

    /**
     * Initializes a new instance of the <code>MRGSMyGamesSupportWidgetConfig</code> class.
     *
     * <p>This constructor is called by the parcelable mechanism.
     */
    private MRGSMyGamesSupportWidgetConfig(final Parcel source) {
        // Read order must match writeToParcel exactly. The order is: page, authCode,
        // extraParameters, theme ordinal, language, fullscreen byte, error-dialog byte,
        // localization, credentials.
        this.page = source.readParcelable(MRGSMyGamesSupportWidgetPage.class.getClassLoader());
        this.authCode = source.readString();
        this.extraParameters = source.readString();
        // The theme is restored by ordinal, so reordering WidgetTheme constants changes which
        // theme comes back.
        this.theme = WidgetTheme.values()[source.readInt()];
        this.language = source.readString();
        // Each boolean takes one byte, and any non-zero value reads as true.
        this.isFullscreen = source.readByte() != 0;
        this.isShowErrorDialog = source.readByte() != 0;
        // A null localization written by writeParcelable is read back as null.
        this.localization = source.readParcelable(MRGSMyGamesSupportLocalization.class.getClassLoader());
        // The restored credentials are a fresh list built with Credential.CREATOR.
        this.credentials = source.createTypedArrayList(Credential.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // Written first. The Parcel constructor reads page before every other field.
        dest.writeParcelable(this.page, flags);
        dest.writeString(this.authCode);
        dest.writeString(this.extraParameters);
        // Stores the ordinal only. The constructor maps it back through WidgetTheme.values().
        dest.writeInt(this.theme.ordinal());
        dest.writeString(this.language);
        // Booleans are encoded as 1 or 0 in a single byte, matching the readByte checks.
        dest.writeByte((byte) (this.isFullscreen ? 1 : 0));
        dest.writeByte((byte) (this.isShowErrorDialog ? 1 : 0));
        dest.writeParcelable(this.localization, flags);
        // This must be the last write, because the credentials list is the last field the
        // constructor reads.
        dest.writeTypedList(this.credentials);
    }

    //endregion
}
