package games.my.mrgs.support;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Стандартные строки локализации виджета.
 *
 * @see MRGSMyGamesSupportWidgetConfig#getLocalization()
 * @see MRGSMyGamesSupportWidgetConfig#setLocalization(MRGSMyGamesSupportLocalization)
 */

@SuppressWarnings("unused")
public final class MRGSMyGamesSupportLocalization implements Parcelable {
    /**
     * Every string starts as null. Each setter replaces one dialog's whole group of strings
     * together.
     */
    private String errorDialogTitle;
    private String errorDialogMessage;
    private String errorDialogButton;
    private String writePermissionRationaleTitle;
    private String writePermissionRationaleMessage;
    private String writePermissionRationaleOkButton;
    private String writePermissionRationaleCancelButton;
    private String writePermissionSettingsTitle;
    private String writePermissionSettingsMessage;
    private String writePermissionSettingsSettingsButton;
    private String writePermissionSettingsCancelButton;

    /**
     * Gets a new instance of
     * <code>MRGSMyGamesSupportLocalization</code> with all strings set to <code>null</code>.
     *
     * @return a <code>MRGSMyGamesSupportLocalization</code> object
     */
    @NonNull
    public static MRGSMyGamesSupportLocalization newInstance() {
        // This is the public way to create an instance; the no-argument constructor is
        // package-private.
        return new MRGSMyGamesSupportLocalization();
    }

    /**
     * Строка кнопки "OK" диалога ошибки.
     */
    @Nullable
    public String getErrorDialogButton() {
        return this.errorDialogButton;
    }

    /**
     * Строка сообщения диалога ошибки.
     */
    @Nullable
    public String getErrorDialogMessage() {
        return this.errorDialogMessage;
    }

    /**
     * Строка заголовока диалога ошибки.
     */
    @Nullable
    public String getErrorDialogTitle() {
        return this.errorDialogTitle;
    }

    /**
     * Строка сообщения кнопки "Отмена" диалога запроса разрешения на запись
     * во внешнее хранилище.
     */
    @Nullable
    public String getWritePermissionRationaleCancelButton() {
        return this.writePermissionRationaleCancelButton;
    }

    /**
     * Значение поля <code>message</code> диалога запроса разрешения на запись
     * во внешнее хранилище.
     */
    @Nullable
    public String getWritePermissionRationaleMessage() {
        return this.writePermissionRationaleMessage;
    }

    /**
     * Значение поля <code>okButton</code> диалога запроса разрешения на запись
     * во внешнее хранилище.
     */
    @Nullable
    public String getWritePermissionRationaleOkButton() {
        return this.writePermissionRationaleOkButton;
    }

    /**
     * Значение поля <code>title</code> диалога запроса разрешения на запись
     * во внешнее хранилище.
     */
    @Nullable
    public String getWritePermissionRationaleTitle() {
        return this.writePermissionRationaleTitle;
    }

    /**
     * Значение поля <code>cancelButton</code> диалога настроек разрешения на запись
     * во внешнее хранилище.
     */
    @Nullable
    public String getWritePermissionSettingsCancelButton() {
        return this.writePermissionSettingsCancelButton;
    }

    /**
     * Значение поля <code>message</code> диалога настроек разрешения на запись
     * во внешнее хранилище.
     */
    @Nullable
    public String getWritePermissionSettingsMessage() {
        return this.writePermissionSettingsMessage;
    }

    /**
     * Значение поля <code>settingsButton</code> диалога настроек разрешения на запись
     * во внешнее хранилище.
     */
    @Nullable
    public String getWritePermissionSettingsSettingsButton() {
        return this.writePermissionSettingsSettingsButton;
    }

    /**
     * Значение поля <code>title</code> диалога настроек разрешения на запись
     * во внешнее хранилище.
     */
    @Nullable
    public String getWritePermissionSettingsTitle() {
        return this.writePermissionSettingsTitle;
    }

    /**
     * Sets the error dialog parameters.
     */
    public void setErrorDialogParams(@Nullable final String title,
                                     @Nullable final String message,
                                     @Nullable final String okButton) {
        // All three strings are overwritten. Passing null for one clears it rather than keeping
        // the earlier value.
        this.errorDialogTitle = title;
        this.errorDialogMessage = message;
        this.errorDialogButton = okButton;
    }

    /**
     * Sets the parameters of the dialog requesting permission to write to external storage.
     */
    public void setWritePermissionRationaleDialogParams(@Nullable final String title,
                                                        @Nullable final String message,
                                                        @Nullable final String okButton,
                                                        @Nullable final String cancelButton) {
        // The four rationale strings are replaced as a group. A null argument clears that string.
        this.writePermissionRationaleTitle = title;
        this.writePermissionRationaleMessage = message;
        this.writePermissionRationaleOkButton = okButton;
        this.writePermissionRationaleCancelButton = cancelButton;
    }

    /**
     * Sets the parameters of the dialog for granting permission to write to
     * external storage.
     */
    public void setWritePermissionSettingsDialogParams(@Nullable final String title,
                                                       @Nullable final String message,
                                                       @Nullable final String settingsButton,
                                                       @Nullable final String cancelButton) {
        // The four settings-dialog strings are replaced as a group. A null argument clears that
        // string.
        this.writePermissionSettingsTitle = title;
        this.writePermissionSettingsMessage = message;
        this.writePermissionSettingsSettingsButton = settingsButton;
        this.writePermissionSettingsCancelButton = cancelButton;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    @NonNull
    @Override
    public String toString() {
        // Unset strings are printed as 'null', so an empty string and an unset one can be told
        // apart.
        return "MRGSMyGamesSupportLocalization{" +
                "errorDialogTitle='" + errorDialogTitle + '\'' +
                ", errorDialogMessage='" + errorDialogMessage + '\'' +
                ", errorDialogButton='" + errorDialogButton + '\'' +
                ", writePermissionRationaleTitle='" + writePermissionRationaleTitle + '\'' +
                ", writePermissionRationaleMessage='" + writePermissionRationaleMessage + '\'' +
                ", writePermissionRationaleOkButton='" + writePermissionRationaleOkButton + '\'' +
                ", writePermissionRationaleCancelButton='" + writePermissionRationaleCancelButton + '\'' +
                ", writePermissionSettingsTitle='" + writePermissionSettingsTitle + '\'' +
                ", writePermissionSettingsMessage='" + writePermissionSettingsMessage + '\'' +
                ", writePermissionSettingsSettingsButton='" + writePermissionSettingsSettingsButton + '\'' +
                ", writePermissionSettingsCancelButton='" + writePermissionSettingsCancelButton + '\'' +
                '}';
    }

    //region creation

    /**
     * Initializes a new instance of the <code>MRGSMyGamesSupportLocalization</code>
     * class with no strings set.
     */
    MRGSMyGamesSupportLocalization() {
    }

    //endregion

    //region Parcelable

    @NonNull
    public static final Creator<MRGSMyGamesSupportLocalization> CREATOR = new Creator<MRGSMyGamesSupportLocalization>() {

        @Override
        public MRGSMyGamesSupportLocalization createFromParcel(final Parcel source) {
            // Parcelable reconstruction goes through the private Parcel constructor.
            return new MRGSMyGamesSupportLocalization(source);
        }

        @Override
        public MRGSMyGamesSupportLocalization[] newArray(final int size) {
            // The returned array has the requested size, and every element is null.
            return new MRGSMyGamesSupportLocalization[size];
        }
    };

    /**
     * Initializes a new instance of the <code>MRGSMyGamesSupportLocalization</code> class.
     *
     * <p>This constructor is called by the parcelable mechanism.
     */
    private MRGSMyGamesSupportLocalization(final Parcel source) {
        // Eleven strings are read in exactly the order writeToParcel writes them: the error
        // dialog, then the rationale dialog, then the settings dialog. Because every field is a
        // String, swapping two lines here raises no error; it silently moves text to the wrong
        // dialog.
        this.errorDialogTitle = source.readString();
        this.errorDialogMessage = source.readString();
        this.errorDialogButton = source.readString();
        this.writePermissionRationaleTitle = source.readString();
        this.writePermissionRationaleMessage = source.readString();
        this.writePermissionRationaleOkButton = source.readString();
        this.writePermissionRationaleCancelButton = source.readString();
        this.writePermissionSettingsTitle = source.readString();
        this.writePermissionSettingsMessage = source.readString();
        this.writePermissionSettingsSettingsButton = source.readString();
        this.writePermissionSettingsCancelButton = source.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // The write order mirrors the Parcel constructor. A new field must be added at the same
        // position on both sides.
        dest.writeString(this.errorDialogTitle);
        dest.writeString(this.errorDialogMessage);
        dest.writeString(this.errorDialogButton);
        dest.writeString(this.writePermissionRationaleTitle);
        dest.writeString(this.writePermissionRationaleMessage);
        dest.writeString(this.writePermissionRationaleOkButton);
        dest.writeString(this.writePermissionRationaleCancelButton);
        dest.writeString(this.writePermissionSettingsTitle);
        dest.writeString(this.writePermissionSettingsMessage);
        dest.writeString(this.writePermissionSettingsSettingsButton);
        dest.writeString(this.writePermissionSettingsCancelButton);
    }

    //endregion
}
