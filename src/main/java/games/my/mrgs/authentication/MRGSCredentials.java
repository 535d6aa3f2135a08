package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** What a login hands to the game. */
public interface MRGSCredentials {
    @NonNull
    String getSocialId();

    @Nullable
    String getUserId();

    @Nullable
    MRGSAccessToken getAccessToken();

    @Nullable
    MRGSUser getUser();
}
