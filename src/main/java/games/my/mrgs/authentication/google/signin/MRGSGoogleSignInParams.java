/*
 * Holds the Google sign-in settings: a required client id plus a login type and sign-in options.
 * Instances come from init, which rejects a null or empty client id. The login type defaults to
 * TOKEN and the options default to GAMES_SIGN_IN. Both setters reject null, so the @NonNull
 * getters always return a value. copy() builds an independent instance through the copy
 * constructor.
 */
package games.my.mrgs.authentication.google.signin;

import common.Copyable;

import androidx.annotation.NonNull;

import validation.Preconditions;

/**
 * Settings for Google SignIn authentication.
 */
public class MRGSGoogleSignInParams implements Copyable {

    @NonNull
    private final String clientId;
    /**
     * The default applies to every instance that never calls setLoginType; copies take the
     * source's value instead.
     */
    @NonNull
    private MRGSGoogleSignInParams.LoginType loginType = LoginType.TOKEN;
    /**
     * GAMES_SIGN_IN is the default even though the enum marks it deprecated.
     */
    @NonNull
    private SignInOptions signInOptions = SignInOptions.GAMES_SIGN_IN;

    MRGSGoogleSignInParams(@NonNull String clientId) {
        this.clientId = clientId;
    }

    @NonNull
    public static MRGSGoogleSignInParams init(@NonNull String clientId) {
        Preconditions.checkNotEmpty(clientId, "GoogleSignIn clientId cannot be null or empty");

        return new MRGSGoogleSignInParams(clientId);
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    @NonNull
    public LoginType getLoginType() {
        return loginType;
    }

    @NonNull
    public SignInOptions getSignInOptions() {
        return signInOptions;
    }

    public void setLoginType(@NonNull LoginType loginType) {
        // Rejecting null here is what keeps getLoginType's @NonNull promise and keeps toString
        // from printing null.
        Preconditions.checkNotNull(loginType, "LoginType cannot be null");

        this.loginType = loginType;
    }

    public void setSignInOptions(@NonNull SignInOptions signInOptions) {
        Preconditions.checkNotNull(signInOptions, "SignInOptions cannot be null");

        this.signInOptions = signInOptions;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSGoogleSignInParams{" +
                "clientId='" + clientId + '\'' +
                ", loginType=" + loginType +
                ", signInOptions=" + signInOptions +
                '}';
    }

    @NonNull
    @Override
    public MRGSGoogleSignInParams copy() {
        return new MRGSGoogleSignInParams(this);
    }

    /**
     * Copies all three fields, so a later setter call on either object leaves the other unchanged.
     */
    MRGSGoogleSignInParams(@NonNull MRGSGoogleSignInParams src) {
        this.clientId = src.clientId;
        this.loginType = src.loginType;
        this.signInOptions = src.signInOptions;
    }

    /**
     * Type of login, sets what type of access token should be returned.
     */
    @Deprecated
    public enum LoginType {
        TOKEN,
        SERVER_AUTH_CODE
    }

    /**
     * Sign in options.
     */
    public enum SignInOptions {
        @Deprecated
        SIGN_IN,
        @Deprecated
        GAMES_SIGN_IN,
        /**
         * CREDENTIALS and AUTHORIZE_CLIENT are the only option values not marked deprecated.
         */
        CREDENTIALS,
        AUTHORIZE_CLIENT,
    }
}
