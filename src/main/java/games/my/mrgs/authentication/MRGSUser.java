/*
 * Describes a back end's user: both ids are marked non-null, while the name parts and avatar URL
 * may be null.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface MRGSUser {
    @NonNull
    String getUserId();

    @NonNull
    String getSocialId();

    @Nullable
    String getFirstName();

    @Nullable
    String getLastName();

    @Nullable
    String getAvatarUrl();
}
