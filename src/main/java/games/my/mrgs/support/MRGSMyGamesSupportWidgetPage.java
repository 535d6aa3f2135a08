package games.my.mrgs.support;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import validation.Preconditions;

/**
 * Content pages of the widget.
 *
 * @see MRGSMyGamesSupportWidgetConfig#getPage()
 * @see MRGSMyGamesSupportWidgetConfig#setPage(MRGSMyGamesSupportWidgetPage)
 */
@SuppressWarnings("unused")
public final class MRGSMyGamesSupportWidgetPage implements Parcelable {

    /**
     * Home page.
     */
    @NonNull
    public static final MRGSMyGamesSupportWidgetPage HOME = new MRGSMyGamesSupportWidgetPage("/");

    /**
     * Feedback.
     */
    @NonNull
    public static final MRGSMyGamesSupportWidgetPage FEEDBACK = new MRGSMyGamesSupportWidgetPage("/feedback/");

    /**
     * List of notifications
     */
    @NonNull
    public static final MRGSMyGamesSupportWidgetPage NOTIFICATIONS = new MRGSMyGamesSupportWidgetPage("/notifications/");

    /**
     * Search results.
     */
    @NonNull
    public static final MRGSMyGamesSupportWidgetPage SEARCH = new MRGSMyGamesSupportWidgetPage("/search/");

    /**
     * The list of the user's tickets.
     */
    @NonNull
    public static final MRGSMyGamesSupportWidgetPage TICKETS_LIST = new MRGSMyGamesSupportWidgetPage("/ticket/list/");

    /**
     * Page of the article with the specified ID.
     *
     * @param articleId the identifier of a particular element in the existing structure.
     * @return page with the article specified by the <code>articleId</code> ID
     */
    @NonNull
    public static MRGSMyGamesSupportWidgetPage makeArticlePath(@NonNull final String articleId) {
        // Null or empty IDs are rejected. The ID is appended as-is with no encoding; for example,
        // "42" gives "/article/42".
        Preconditions.checkNotEmpty(articleId, "Article id cannot be null or empty.");

        return new MRGSMyGamesSupportWidgetPage("/article/" + articleId);
    }

    /**
     * Article category selector.
     *
     * @param categoryId the identifier of a particular element in the existing structure
     * @return page with the category specified by the <code>categoryId</code> ID
     */
    @NonNull
    public static MRGSMyGamesSupportWidgetPage makeCategoryPath(@NonNull final String categoryId) {
        // Null or empty IDs are rejected. The ID is appended unchanged; for example, "5" gives
        // "/category/5".
        Preconditions.checkNotEmpty(categoryId, "Category id cannot be null or empty.");

        return new MRGSMyGamesSupportWidgetPage("/category/" + categoryId);
    }

    /**
     * Page by the custom path.
     *
     * @param path the path to the page, which should be like the <code>path</code> part of the URL
     * @return a page that corresponds to the <code>path</code>
     */
    @NonNull
    public static MRGSMyGamesSupportWidgetPage makeCustomPath(@NonNull final String path) {
        // The path is used exactly as given. No leading or trailing slash is added.
        Preconditions.checkNotEmpty(path, "Path cannot be null or empty.");

        return new MRGSMyGamesSupportWidgetPage(path);
    }

    /**
     * Ticket view selector.
     *
     * @param ticketId the identifier of a particular element in the existing structure
     * @return page with the ticket specified by the <code>ticketId</code> id
     */
    @NonNull
    public static MRGSMyGamesSupportWidgetPage makeTicketPath(@NonNull String ticketId) {
        Preconditions.checkNotEmpty(ticketId, "Ticked id cannot be null or empty.");

        // The ID is appended unchanged; for example, "7" gives "/ticket/view/7".
        return new MRGSMyGamesSupportWidgetPage("/ticket/view/" + ticketId);
    }

    /**
     * Returns the path of the page.
     */
    @NonNull
    public String getPath() {
        return this.path;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    @NonNull
    @Override
    public String toString() {
        return "MRGSMyGamesSupportWidgetPage{" +
                "path='" + path + '\'' +
                '}';
    }

    /**
     * Pages are compared by identity, since equals is not overridden. A page restored from a
     * parcel with path "/" is not the same object as HOME.
     */
    @NonNull
    private final String path;

    //region creation

    /**
     * Initializes a new instance of the <code>MRGSMyGamesSupportWidgetPage</code> class
     * specifying the path to the page.
     *
     * @param path the path to the page, without a hostname, which should be like
     *             the <code>path</code> part of the URL
     */
    private MRGSMyGamesSupportWidgetPage(@NonNull final String path) {
        // The constructor is private, so pages come only from the constants, the factory methods,
        // or a parcel.
        super();
        this.path = path;
    }

    //endregion

    //region Parcelable

    @NonNull
    public static final Parcelable.Creator<MRGSMyGamesSupportWidgetPage> CREATOR = new Parcelable.Creator<MRGSMyGamesSupportWidgetPage>() {

        @Override
        public MRGSMyGamesSupportWidgetPage createFromParcel(final Parcel source) {
            return new MRGSMyGamesSupportWidgetPage(source);
        }

        @Override
        public MRGSMyGamesSupportWidgetPage[] newArray(final int size) {
            return new MRGSMyGamesSupportWidgetPage[size];
        }
    };

    /**
     * Initializes a new instance of the <code>MRGSMyGamesSupportWidgetPage</code> class.
     *
     * <p>This constructor is called by the parcelable mechanism.
     */
    private MRGSMyGamesSupportWidgetPage(final Parcel source) {
        // Reads the single string that writeToParcel writes.
        this.path = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(this.path);
    }

    //endregion
}
