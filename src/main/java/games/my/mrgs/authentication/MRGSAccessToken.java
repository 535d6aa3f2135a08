package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface MRGSAccessToken {
    @NonNull
    String getSocialId();

    @Nullable
    String getAccessToken();

    @Nullable
    String getTokenSecret();

    /** Seconds since the epoch; 0 when unknown. */
    long getExpirationDate();
}
