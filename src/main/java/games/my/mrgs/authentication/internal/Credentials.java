/*
 * Mutable holder of one sign-in's results. It is keyed by the social network's id, which is fixed
 * at construction. The user id, access token and user are filled in later through setters and read
 * back through MRGSCredentials.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSUser;

public final class Credentials implements MRGSCredentials {
    private final String socialId;
    /**
     * Null until set, and kept apart from user.getUserId(); nothing here keeps the two in step.
     * None of the setters are synchronized.
     */
    private String userId;
    private MRGSAccessToken accessToken;
    private MRGSUser user;

    public Credentials(@NonNull String socialId) {
        this.socialId = socialId;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    @Override
    public MRGSAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(@Nullable MRGSAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Nullable
    @Override
    public MRGSUser getUser() {
        return user;
    }

    public void setUser(@Nullable MRGSUser user) {
        this.user = user;
    }
}
