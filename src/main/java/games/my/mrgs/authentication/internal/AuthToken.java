package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.MRGSAccessToken;

public final class AuthToken implements MRGSAccessToken {
    private final String socialId;
    private final String accessToken;
    private final String tokenSecret;
    private final long expirationDate;

    private AuthToken(Builder builder) {
        socialId = builder.socialId;
        accessToken = builder.accessToken;
        tokenSecret = builder.tokenSecret;
        expirationDate = builder.expirationDate;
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

    public static final class Builder {
        private final String socialId;
        private String accessToken;
        private String tokenSecret;
        private long expirationDate;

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

        public Builder withExpirationDate(long expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        @NonNull
        public AuthToken build() {
            return new AuthToken(this);
        }
    }
}
