/*
 * Immutable user record for a social sign-in. The static builder(userId, socialId) makes a Builder
 * holding the two required ids, the with-methods fill the optional profile fields, and build()
 * copies the Builder's current values into a new AuthUser. The MRGSUser getters expose the two
 * ids, the first and last name and the avatar URL. Every field is final, so a built user never
 * changes.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.authentication.MRGSUser;

public final class AuthUser implements MRGSUser {
    private final String userId;
    private final String socialId;
    private final String firstName;
    private final String lastName;
    private final String avatarUrl;
    private final String nickName;
    private final String fullName;
    private final String gender;
    private final String birthDate;

    /**
     * Private, so an AuthUser can only come from Builder.build(). The Builder's values are read
     * once here, and later with-calls on the same Builder change only users built afterwards.
     */
    private AuthUser(Builder builder) {
        userId = builder.userId;
        socialId = builder.socialId;
        firstName = builder.firstName;
        lastName = builder.lastName;
        avatarUrl = builder.avatarUrl;
        nickName = builder.nickName;
        fullName = builder.fullName;
        gender = builder.gender;
        birthDate = builder.birthDate;
    }

    @NonNull
    public static Builder builder(@NonNull String userId, @NonNull String socialId) {
        return new Builder(userId, socialId);
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @Nullable
    @Override
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    @Override
    public String getLastName() {
        return lastName;
    }

    @Nullable
    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Mutable and not synchronized; only the two ids are final. Its constructor is
     * package-private, so code outside this package starts from AuthUser.builder().
     */
    public static final class Builder {
        private final String userId;
        private final String socialId;
        private String firstName;
        private String lastName;
        private String avatarUrl;
        private String nickName;
        private String fullName;
        private String gender;
        private String birthDate;

        Builder(@NonNull String userId, @NonNull String socialId) {
            this.userId = userId;
            this.socialId = socialId;
        }

        /**
         * Each with-method overwrites its field and returns this for chaining. Calling it twice
         * keeps the last value, and passing null leaves the field unset.
         */
        public Builder withFirstName(@Nullable String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder withLastName(@Nullable String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder withAvatarUrl(@Nullable String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder withNickName(@Nullable String nickName) {
            this.nickName = nickName;
            return this;
        }

        public Builder withFullName(@Nullable String fullName) {
            this.fullName = fullName;
            return this;
        }

        public Builder withGender(@Nullable String gender) {
            this.gender = gender;
            return this;
        }

        public Builder withBirthDate(@Nullable String birthDate) {
            this.birthDate = birthDate;
            return this;
        }

        @NonNull
        public AuthUser build() {
            return new AuthUser(this);
        }
    }
}
