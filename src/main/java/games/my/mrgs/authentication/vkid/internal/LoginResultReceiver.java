/*
 * Turns a result code and bundle into calls on an MRGSLoginCallback, delivered on the main thread
 * because the Handler is bound to the main looper.
 */
package games.my.mrgs.authentication.vkid.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.internal.Credentials;

public class LoginResultReceiver extends ResultReceiver {

    public static final String RECEIVER_RESULT_KEY = "RECEIVER_RESULT_KEY";
    private final MRGSLoginCallback callback;

    public LoginResultReceiver(MRGSLoginCallback callback) {
        super(new Handler(Looper.getMainLooper()));
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // RESULT_OK carries an MRGSAccessToken under RECEIVER_RESULT_KEY, which is wrapped into
        // Credentials tagged "vkid"; RESULT_CANCELED carries an MRGSError under the same key. Any
        // other code, and any result when the callback is null, is dropped.
        if (resultCode == Activity.RESULT_OK) {
            MRGSAccessToken token = resultData.getParcelable(RECEIVER_RESULT_KEY);
            if (callback != null) {
                Credentials credentials = new Credentials("vkid");
                credentials.setAccessToken(token);
                callback.onSuccess(credentials);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            MRGSError error = resultData.getParcelable(RECEIVER_RESULT_KEY);
            if (callback != null) {
                callback.onError(error);
            }
        }
    }
}
