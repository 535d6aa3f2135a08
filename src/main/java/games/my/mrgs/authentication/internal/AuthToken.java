/*
 * Implements an immutable access token that can be passed through bundles as a Parcelable.
 * Instances are created only through the Builder, either directly or when CREATOR rebuilds one
 * from a parcel. Only the socialId is required. The other fields default to null or 0 when not
 * set, and the expiration date counts seconds since the epoch.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.MRGSAccessToken;

import java.util.ArrayList;
import java.util.List;

public final class AuthToken implements MRGSAccessToken {
    private final String socialId;
    private final String accessToken;
    private final String tokenSecret;
    private final long expirationDate;
    /**
     * Null means the scopes are unknown, which is not the same as an empty list.
     */
    private final List<String> grantedScopes;

    public static final Parcelable.Creator<AuthToken> CREATOR = new Parcelable.Creator<AuthToken>() {
        @Override
        public AuthToken createFromParcel(Parcel in) {
            // Reads the fields in the same order writeToParcel writes them: socialId, access
            // token, secret, expiration, then scopes. Changing the order in only one of the two
            // methods shifts every field after the change.
            return builder(in.readString()).withAccessToken(in.readString()).withTokenSecret(in.readString())
                    .withExpirationDate(in.readLong()).withGrantedScopes(in.createStringArrayList()).build();
        }

        @Override
        public AuthToken[] newArray(int size) {
            return new AuthToken[size];
        }
    };

    /**
     * Takes each field from the builder. Since the builder has already copied the scopes list,
     * later builder calls don't change this token.
     */
    private AuthToken(Builder builder) {
        socialId = builder.socialId;
        accessToken = builder.accessToken;
        tokenSecret = builder.tokenSecret;
        expirationDate = builder.expirationDate;
        grantedScopes = builder.grantedScopes;
    }

    @NonNull
    public static Builder builder(@NonNull String socialId) {
        return new Builder(socialId);
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    @Override
    public String getTokenSecret() {
        return tokenSecret;
    }

    @Override
    public long getExpirationDate() {
        return expirationDate;
    }

    /** The scopes the user granted, null when not known. */
    @Nullable
    public List<String> getGrantedScopes() {
        return grantedScopes;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the token holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(socialId);
        dest.writeString(accessToken);
        dest.writeString(tokenSecret);
        dest.writeLong(expirationDate);
        // A null list is written with a count of -1, and createStringArrayList reads that back as
        // null. This keeps null scopes distinct from empty ones after the token is unparcelled.
        dest.writeStringList(grantedScopes);
    }

    public static final class Builder {
        private final String socialId;
        private String accessToken;
        private String tokenSecret;
        private long expirationDate;
        private List<String> grantedScopes;

        /**
         * This constructor is package-private, so code in other packages starts with
         * AuthToken.builder(socialId).
         */
        Builder(@NonNull String socialId) {
            this.socialId = socialId;
        }

        public Builder withAccessToken(@Nullable String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder withTokenSecret(@Nullable String tokenSecret) {
            this.tokenSecret = tokenSecret;
            return this;
        }

        /**
         * Stays 0, meaning unknown, unless set.
         */
        public Builder withExpirationDate(long expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        /** Copied, so a list the caller changes later doesn't change the token. */
        public Builder withGrantedScopes(@Nullable List<String> grantedScopes) {
            this.grantedScopes = grantedScopes != null ? new ArrayList<>(grantedScopes) : null;
            return this;
        }

        @NonNull
        public AuthToken build() {
            return new AuthToken(this);
        }
    }
}
