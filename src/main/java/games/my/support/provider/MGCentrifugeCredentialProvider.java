package games.my.support.provider;

import android.util.Log;

import androidx.annotation.NonNull;

import games.my.support.MGException;
import games.my.support.function.Consumer;

/**
 * Supplies the tokens for unread-ticket tracking: the request token for the support server's HTTP
 * API and the centrifuge token for its websocket.
 */
public abstract class MGCentrifugeCredentialProvider implements MGProvider<MGCentrifugeCredentialProvider.Credential> {

    public static final class Credential {

        @NonNull
        public final String request;
        @NonNull
        public final String centrifuge;

        public Credential(@NonNull String request, @NonNull String centrifuge) {
            this.request = request;
            this.centrifuge = centrifuge;
        }
    }

    @Override
    public void onError(@NonNull MGException error) {
        Log.w("MGSupport", "Centrifuge credential request failed: " + error);
    }

    @Override
    public abstract void onRequested(@NonNull Consumer<Credential> callback);
}
