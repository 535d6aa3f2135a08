package games.my.mrgs.support;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.support.internal.MyGamesSupportWrapper;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Support widget.
 *
 * <p>Show the interface using
 * <code>{@link #show(Activity, MRGSMyGamesSupportWidgetConfig, Consumer)}</code>.
 *
 * @see #getInstance()
 * @see #setSupportNotificationListener(MRGSMyGamesSupportNotificationListener)
 * @see #setCustomUserId(String)
 * @see #getCustomUserId()
 * @see #show(Activity, MRGSMyGamesSupportWidgetConfig, games.my.mrgs.utils.optional.Consumer)
 */
@SuppressWarnings("unused")
public abstract class MRGSMyGamesSupport {

    /**
     * Unknown error.
     */
    public static final int UNKNOWN_ERROR = 1020;

    /**
     * The user ID is not set.
     */
    public static final int ERROR_USER_NOT_SET = 1010;

    /**
     * Invalid project ID.
     */
    public static final int ERROR_PROJECT_ID_INVALID = 1011;

    /**
     * Invalid parameters.
     */
    public static final int INVALID_PARAMS = 1021;

    /**
     * Network connection error.
     */
    public static final int NETWORK_ERROR = 1022;

    /**
     * Ticket not found.
     */
    public static final int TICKET_NOT_FOUND = 1023;

    /**
     * Volatile is required for the double-checked locking in getInstance. Without it, another
     * thread could see a reference to a wrapper that is not fully constructed.
     */
    @Nullable
    private static volatile MRGSMyGamesSupport instance;

    /**
     * A credential specifying the user's data.
     *
     * @see MRGSMyGamesSupportWidgetConfig#getCredentials()
     * @see MRGSMyGamesSupportWidgetConfig#addAuthentication(Credential)
     */
    public static final class Credential implements Parcelable {

        /**
         * The social network through which the user logged in.
         */
        @NonNull
        public final SocialNetwork socialNetwork;

        /**
         * The token that the user received by logging into the specified social network.
         */
        @NonNull
        public final String token;

        /**
         * Key names written by toMRGSMap. Renaming them changes the map that consumers receive.
         */
        private static final String J_NETWORK = "network";
        private static final String J_TOKEN = "token";

        /**
         * Initializes a new instance of the <code>MRGSMyGamesSupport.Credential</code> class.
         *
         * @param socialNetwork the social network through which the user logged in
         * @param token         the token that the user received by logging into the specified
         *                      social network
         */
        public Credential(@NonNull final SocialNetwork socialNetwork, @NonNull final String token) {
            this.socialNetwork = socialNetwork;
            this.token = token;
        }

        /**
         * Fields are read in the order writeToParcel writes them: network ordinal first, then
         * token.
         */
        Credential(@NonNull final Parcel source) {
            // The network travels as its ordinal, so the order of SocialNetwork constants is part
            // of the parcel format. An ordinal outside the array throws
            // ArrayIndexOutOfBoundsException.
            this.socialNetwork = SocialNetwork.values()[source.readInt()];
            this.token = source.readString();
        }

        @NonNull
        public static final Creator<Credential> CREATOR = new Creator<Credential>() {

            @Override
            public Credential createFromParcel(final Parcel source) {
                return new Credential(source);
            }

            @Override
            public Credential[] newArray(final int size) {
                return new Credential[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull final Parcel dest, final int flags) {
            // Written as an int ordinal and then a string. This must stay in step with the Parcel
            // constructor.
            dest.writeInt(this.socialNetwork.ordinal());
            dest.writeString(this.token);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            final Credential that = (Credential) obj;
            if (this.socialNetwork != that.socialNetwork) return false;
            // Two credentials are equal only when both the network and the token match.
            return this.token.equals(that.token);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal credentials hash alike and behave
            // correctly in sets and maps.
            int result = this.socialNetwork.hashCode();
            result = 31 * result + this.token.hashCode();
            return result;
        }

        /**
         * Converts the object to an <code>{@link MRGSMap}</code>.
         */
        @NonNull
        public MRGSMap toMRGSMap() {
            final MRGSMap result = new MRGSMap();
            // The map carries the short name, not the enum name. For example, MY_GAMES is stored
            // as "mygames".
            result.put(J_NETWORK, this.socialNetwork.shortName);
            result.put(J_TOKEN, this.token);
            return result;
        }

        /**
         * The social network that a credential belongs to.
         */
        public enum SocialNetwork {
            /**
             * Facebook
             */
            FACEBOOK("fb"),

            MY_GAMES("mygames");

            /**
             * Package-private. Outside this package the short name is seen only through toMRGSMap.
             */
            @NonNull
            final String shortName;

            SocialNetwork(@NonNull final String shortName) {
                this.shortName = shortName;
            }
        }
    }

    /**
     * List of widget themes.
     *
     * @see MRGSMyGamesSupportWidgetConfig#getTheme()
     * @see MRGSMyGamesSupportWidgetConfig#setTheme(WidgetTheme)
     */
    public enum WidgetTheme {

        /**
         * Light theme (default).
         */
        LIGHT("light-default"),

        /**
         * Dark theme.
         */
        DARK("dark-default"),

        /**
         * Dark-orange theme.
         */
        DARK_ORANGE("dark-orange"),

        /**
         * System theme.
         */
        SYSTEM("");

        /**
         * The config parcels a theme by ordinal, not by this name, so the order of constants
         * matters there.
         */
        @NonNull
        public final String themeName;

        WidgetTheme(@NonNull final String themeName) {
            this.themeName = themeName;
        }
    }

    /**
     * Gets an instance of
     * <code>MRGSMyGamesSupport</code>.
     *
     * @return an instance of <code>MRGSMyGamesSupport</code>
     */
    @NonNull
    public static MRGSMyGamesSupport getInstance() {
        // Double-checked locking
        MRGSMyGamesSupport localInstance = instance;
        // Fast path: the volatile field is read once into a local. Once the instance exists, no
        // lock is taken.
        if (localInstance == null) {
            synchronized (MRGSMyGamesSupport.class) {
                // Re-read under the lock, because another thread may have created the instance
                // between the first check and acquiring the monitor.
                localInstance = instance;
                if (localInstance == null) {
                    // This is the only place an instance is created. It is always a
                    // MyGamesSupportWrapper, and every caller of getInstance gets this same
                    // object.
                    instance = localInstance = new MyGamesSupportWrapper();
                }
            }
        }

        return localInstance;
    }

    /**
     * Returns the value specified in
     * <code>{@link #setCustomUserId(String)}</code>.
     *
     * @return The custom user ID, or null.
     */
    @Nullable
    public abstract String getCustomUserId();

    /**
     * Sets a custom user ID.
     *
     * @param customUserId a custom user ID
     */
    public abstract void setCustomUserId(@Nullable String customUserId);

    /**
     * Sets the listener for support notifications.
     *
     * @param listener specify <code>null</code> to remove the current listener
     */
    public abstract void setSupportNotificationListener(@Nullable MRGSMyGamesSupportNotificationListener listener);

    /**
     * Shows the support interface.
     *
     * @param activity activity
     */
    public abstract void show(@NonNull Activity activity);

    /**
     * Shows the support interface.
     *
     * @param activity activity
     * @param file     settings
     */
    public abstract void show(@NonNull Activity activity,
                              @Nullable MRGSMyGamesSupportWidgetConfig file);

    /**
     * Shows the support interface.
     *
     * @param activity activity
     * @param file     settings
     * @param callback a callback that takes the error that occurred as a parameter.
     */
    public abstract void show(@NonNull Activity activity,
                              @Nullable MRGSMyGamesSupportWidgetConfig file,
                              @Nullable Consumer<MRGSError> callback);

    /**
     * Shows the support interface.
     *
     * @param activity activity
     * @param callback a callback that takes the error that occurred as a parameter.
     */
    public abstract void show(@NonNull Activity activity,
                              @Nullable Consumer<MRGSError> callback);

    /**
     * Requests ticket statuses.
     *
     * @param callback a callback that takes the result and the error that occurred
     * @see #setSupportNotificationListener(MRGSMyGamesSupportNotificationListener)
     */
    public abstract void checkTickets(@NonNull BiConsumer<Integer, MRGSError> callback);

    /**
     * Requests account deletion.
     *
     * @param callback Callback that takes the created ticket and the error that occurred.
     */
    public abstract void requestAccountDeletion(@NonNull BiConsumer<MRGSMyGamesSupportTicket, MRGSError> callback);

    /**
     * Cancels an account deletion request.
     *
     * @param ticketId Ticket id of the account deletion request.
     * @param callback Callback that takes the error that occurred as a parameter
     */
    public abstract void cancelAccountDeletionRequest(long ticketId, @NonNull Consumer<MRGSError> callback);
}
