/*
 * Receives a deep link and hands its URI to the open WebViewActivity as a view intent;
 * WebViewActivity then passes the link on to Unity. It then brings Unity's activity to the front
 * and finishes itself. Each start step is wrapped, so a failure is only logged and finish still
 * runs.
 */
package com.jalromex.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class DeepLinkActivity extends Activity {
    private static final String TAG = "DeepLinkActivity";

    private void forceCloseCustomTab() {
        try {
            try {
                // Bring Unity's main activity to front
                Activity unityActivity = UnityPlayer.currentActivity;
                if (unityActivity != null) {
                    Log.d(TAG, "Bringing Unity activity to front");
                    Intent unityIntent = new Intent(unityActivity, unityActivity.getClass());
                    // CLEAR_TOP finishes the activities stacked above Unity's activity in its
                    // task, and SINGLE_TOP reuses the existing instance instead of creating a new
                    // one.
                    unityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    unityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityChecked(unityActivity, unityIntent);
                } else {
                    Log.d(TAG, "Unity activity is null, can't bring to front");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error bringing Unity activity to front", e);
            }

            Log.d(TAG, "Sent close intents to force close Custom Tab");
        } catch (Exception e) {
            Log.e(TAG, "Error forcing Custom Tab to close", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getDataString();
            Log.d(TAG, "Deep link received: " + url);
            try {
                Log.d("DeepLinkActivity", "Launching deeplink: " + url);
    
                // ❗️ Отправляем ссылку через startActivity от WebViewActivity
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), this, WebViewActivity.class);
                // REORDER_TO_FRONT raises an existing WebViewActivity instead of creating another,
                // so the link arrives through its onNewIntent.
                linkIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                linkIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // getActivity returns the last created WebViewActivity, or null once that screen
                // has been destroyed.
                startActivityChecked(WebViewActivity.getActivity(), linkIntent);
    
                Log.d("DeepLinkActivity", "Deeplink intent sent successfully");
            } catch (Exception e) {
                Log.e("DeepLinkActivity", "Failed to send deeplink", e);
            }
        }
    
        // Runs whether or not forwarding succeeded, so Unity's screen comes forward before this
        // activity finishes.
        forceCloseCustomTab();
        finish(); // нужно закрыть активити
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void startActivityChecked(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
