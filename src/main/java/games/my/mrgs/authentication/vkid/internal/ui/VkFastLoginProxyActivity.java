/*
 * Hosts the VK fast-login bottom sheet in its own activity and forwards the outcome to a
 * ResultReceiver passed in through start. onCreate gets the receiver from the launch intent or
 * from the saved state, and registers a VKAuthCallbackProxy with VkClientAuthLib. That proxy sends
 * at most one result, either RESULT_OK with an MRGSAccessToken or RESULT_CANCELED with a
 * user-cancel MRGSError, and then closes the activity.
 */
package games.my.mrgs.authentication.vkid.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.appcompat.app.AppCompatActivity;

import com.vk.auth.api.models.AuthResult;
import com.vk.auth.main.VkClientAuthLib;
import com.vk.auth.ui.fastlogin.VkFastLoginBottomSheetFragment;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthenticationError;
import games.my.mrgs.authentication.vkid.MRGSVKId;
import games.my.mrgs.authentication.vkid.internal.VKAuthListener;
import games.my.mrgs.authentication.vkid.internal.VKIdWrapper;
import games.my.mrgs.authentication.vkid.internal.data.Utility;

import java.util.concurrent.atomic.AtomicBoolean;

public class VkFastLoginProxyActivity extends AppCompatActivity
{
    private static final String TAG = "MRGSVKIdLogin";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    private VKAuthCallbackProxy authCallbackProxy;
    private Bundle extraData;

    /**
     * The isFinishing check stops a second finish call: when onDestroy triggers onCancel, the
     * activity is already finishing, so this does nothing.
     */
    private void closeActivity()
    {
        if(!isFinishing())
        {
            finish();
        }
    }

    public static void start(Context context, ResultReceiver resultReceiver)
    {
        Bundle data = new Bundle();
        // The receiver is nested in its own bundle so that onSaveInstanceState can save and
        // restore it as one unit.
        data.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);

        Intent intent = new Intent(context, VkFastLoginProxyActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                extraData = intent.getBundleExtra(EXTRA_DATA);
            }
        }
        else
        {
            extraData = savedInstanceState.getBundle(EXTRA_DATA);
        }

        // On this path no proxy is registered and nothing is sent to the receiver, and onDestroy
        // skips the cancel report because authCallbackProxy stays null.
        if (extraData == null || extraData.isEmpty())
        {
            MRGSLog.error("MRGSVKIdLogin extra data cannot be null or empty.");
            closeActivity();
            return;
        }

        ResultReceiver resultReceiver = extraData.getParcelable(EXTRA_RESULT_RECEIVER);
        if (resultReceiver == null)
        {
            MRGSLog.error("MRGSVKIdLogin resultReceiver cannot be null.");
            closeActivity();
            return;
        }

        authCallbackProxy = new VKAuthCallbackProxy(resultReceiver);
        // After recreation a new proxy with a fresh result flag is registered. The old proxy was
        // removed in onDestroy without reporting because the activity was not finishing.
        VkClientAuthLib.INSTANCE.addCallback(authCallbackProxy);
        // A recreated activity gets its sheet back from the fragment manager.
        if (savedInstanceState == null)
        {
            new VkFastLoginBottomSheetFragment.Builder().p(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBundle(EXTRA_DATA, extraData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        // Unregister the callback and, when the activity is closing for good, report cancellation if no
        // result was delivered yet; on recreation the new instance waits for the result.
        if(authCallbackProxy != null)
        {
            VkClientAuthLib.INSTANCE.removeCallback(authCallbackProxy);
            if(isFinishing())
            {
                // If the activity finishes before any result, this sends RESULT_CANCELED. If
                // onAuth already ran, the flag is set and nothing more is sent.
                authCallbackProxy.onCancel();
            }
            authCallbackProxy = null;
        }
        super.onDestroy();
    }

    private class VKAuthCallbackProxy extends VKAuthListener
    {
        /**
         * getAndSet(true) returns the previous value, so only the first of onAuth and onCancel
         * gets through. For example, onAuth followed by the cancel from onDestroy sends only
         * RESULT_OK.
         */
        private final AtomicBoolean isResultReceived = new AtomicBoolean(false);
        private final ResultReceiver resultReceiver;

        VKAuthCallbackProxy(ResultReceiver resultReceiver)
        {
            this.resultReceiver = resultReceiver;
        }

        @Override
        public void onAuth(AuthResult authResult)
        {
            if(!isResultReceived.getAndSet(true))
            {
                // The token is handed to saveAccessToken on the MRGSVKId singleton. The cast
                // requires that singleton to be a VKIdWrapper and throws ClassCastException
                // otherwise.
                com.vk.api.sdk.auth.VKAccessToken token = VkClientAuthLib.INSTANCE.r();
                ((VKIdWrapper)MRGSVKId.getInstance()).saveAccessToken(token);

                MRGSAccessToken authToken = Utility.toAuthToken(token);
                Bundle data = new Bundle();
                // Both outcomes use the key "RECEIVER_RESULT_KEY", so the receiver tells a token
                // from an error by the result code.
                data.putParcelable("RECEIVER_RESULT_KEY", authToken);
                resultReceiver.send(Activity.RESULT_OK, data);
                VkFastLoginProxyActivity.this.closeActivity();
            }
        }

        @Override
        public void onCancel()
        {
            if(!isResultReceived.getAndSet(true))
            {
                MRGSAuthenticationError error = MRGSAuthenticationError.USER_CANCELED;
                int errorCode = error.code;
                String message = error.description;
                Bundle data = new Bundle();
                data.putParcelable("RECEIVER_RESULT_KEY", new MRGSError(errorCode, message));
                resultReceiver.send(Activity.RESULT_CANCELED, data);
                VkFastLoginProxyActivity.this.closeActivity();
            }
        }
    }
}
