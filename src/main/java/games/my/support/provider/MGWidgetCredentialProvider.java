/*
 * The host app subclasses this and answers onRequested with a Credential that holds the code;
 * unless overridden, onError only logs a warning under the MGSupport tag.
 */
package games.my.support.provider;

import android.util.Log;

import androidx.annotation.NonNull;

import games.my.support.MGException;
import games.my.support.function.Consumer;

/**
 * Supplies the auth code with which the support widget signs the user in.
 */
public abstract class MGWidgetCredentialProvider implements MGProvider<MGWidgetCredentialProvider.Credential> {

    public static final class Credential {

        /**
         * Per MGProvider, a provider that has no code answers with a null Credential.
         */
        @NonNull
        public final String code;

        public Credential(@NonNull String code) {
            this.code = code;
        }
    }

    @Override
    public void onError(@NonNull MGException error) {
        Log.w("MGSupport", "Widget credential request failed: " + error);
    }

    @Override
    public abstract void onRequested(@NonNull Consumer<Credential> callback);
}
