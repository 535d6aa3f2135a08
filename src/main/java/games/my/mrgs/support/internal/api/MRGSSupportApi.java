package games.my.mrgs.support.internal.api;

import androidx.annotation.NonNull;

/** The support server calls whose answers come back through the transfer queue's upload listeners. */
public interface MRGSSupportApi {
    void cancelProfileDeletion(@NonNull String userId, long ticketId);

    void deleteProfile(@NonNull String userId, @NonNull String deviceId);
}
