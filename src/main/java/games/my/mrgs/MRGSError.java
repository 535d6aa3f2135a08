/*
 * An immutable error value that can cross a Parcel. The two-argument constructor fills in the
 * domain "MRGService".
 */
package games.my.mrgs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error the SDK reports to the game: a code, a text and the domain it came from.
 */
public class MRGSError implements Parcelable {
    private final String domain;
    private final int errorCode;
    private final String errorText;

    public MRGSError(int errorCode, String errorText) {
        this("MRGService", errorCode, errorText);
    }

    public MRGSError(String domain, int errorCode, String errorText) {
        this.domain = domain;
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    protected MRGSError(Parcel in) {
        // Reads a string, an int and a string, the order writeToParcel writes them. Changing one
        // order without the other would mix up the fields.
        this(in.readString(), in.readInt(), in.readString());
    }

    public String getDomain() {
        return domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeInt(errorCode);
        dest.writeString(errorText);
    }

    @Override
    public int describeContents() {
        // The fields hold no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Lets Parcel and Bundle rebuild MRGSError objects through the Parcel constructor and make
     * arrays of them.
     */
    public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
        @Override
        public MRGSError createFromParcel(Parcel in) {
            return new MRGSError(in);
        }

        @Override
        public MRGSError[] newArray(int size) {
            return new MRGSError[size];
        }
    };

    @Override
    public String toString() {
        return "MRGSError{domain=" + domain + ", code=" + errorCode + ", text=" + errorText + "}";
    }
}
