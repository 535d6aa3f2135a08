/*
 * Holds the settings for MyGames sign-in: a required client id, an optional host and a
 * dev-environment flag. Instances come from init, which rejects a null or empty client id. After
 * creation only the host and the flag can change. copy() goes through the copy constructor, so a
 * setter called on the copy leaves the source unchanged.
 */
package games.my.mrgs.authentication;

import common.Copyable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import validation.Preconditions;

/**
 * Settings for mygames authentication.
 */
public final class MRGSMyGamesAuthParams implements Copyable {

    @NonNull
    private final String clientId;
    @Nullable
    String host;

    private boolean isDevEnvironment;

    /**
     * Package-private and unchecked: outside callers must go through init, which validates the id
     * first.
     */
    MRGSMyGamesAuthParams(@NonNull String clientId) {
        this.clientId = clientId;
    }

    @NonNull
    public static MRGSMyGamesAuthParams init(@NonNull String clientId) {
        Preconditions.checkNotEmpty(clientId, "MyGames clientId cannot be null or empty.");

        return new MRGSMyGamesAuthParams(clientId);
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    public boolean isDevEnvironment() {
        return isDevEnvironment;
    }

    public void setDevEnvironment(boolean isDevEnvironment) {
        this.isDevEnvironment = isDevEnvironment;
    }

    public void setHost(@Nullable String host) {
        this.host = host;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSMyGamesAuthParams{" +
                "clientId='" + clientId + '\'' +
                ", host=" + host +
                ", isDevEnvironment=" + isDevEnvironment +
                '}';
    }

    @NonNull
    @Override
    public MRGSMyGamesAuthParams copy() {
        return new MRGSMyGamesAuthParams(this);
    }

    /**
     * Copies field by field; the strings are immutable, so sharing their references between source
     * and copy is harmless.
     */
    MRGSMyGamesAuthParams(@NonNull MRGSMyGamesAuthParams src) {
        this.clientId = src.clientId;
        this.host = src.host;
        this.isDevEnvironment = src.isDevEnvironment;
    }
}
