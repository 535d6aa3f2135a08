/*
 * Listens for the app's own download-start broadcast and tells the support web page that a file
 * download has begun. It sends the same file_download event shape as the completion receiver, with
 * type start and the id from the file_id extra.
 */
package games.my.support.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import games.my.support.internal.ui.support.fragment.SupportWebFragment;

public final class DownloadStartReceiver extends BroadcastReceiver {

    public static final int DEFAULT_FLAG = 0;

    public final SupportWebFragment fragment;

    public DownloadStartReceiver(SupportWebFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (fragment == null) {
            return;
        }

        String action = intent.getAction();
        if (!"games.my.support.action.DOWNLOAD_START".equals(action)) {
            return;
        }

        // A missing file_id becomes -1, so the event always has an attachment_id value.
        String id = intent.getStringExtra("file_id");
        if (id == null) {
            id = "-1";
        }

        if (fragment.isAdded() && fragment.webView != null) {
            // The id goes in unquoted, so a file_id of 7 gives {"type": "start", "attachment_id":
            // 7}.
            String event = "{\"type\": \"start\", \"attachment_id\": " + id + "}";
            String script = "javascript:dispatchMrgsEvent('file_download', " + event + ")";
            fragment.webView.loadUrl(script);
        }
    }
}
