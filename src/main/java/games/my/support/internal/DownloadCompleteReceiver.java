/*
 * Listens for the system download-complete broadcast, looks the finished download up in
 * DownloadManager by id, and reports success or failure to the support web page. The status and
 * the last path segment of the download URI are read from the query cursor; any failure while
 * reading leaves the result as failed. The result is sent as a JavaScript call to
 * dispatchMrgsEvent with event name file_download, only while the fragment is attached and its web
 * view exists.
 */
package games.my.support.internal;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import games.my.support.internal.ui.support.fragment.SupportWebFragment;

public final class DownloadCompleteReceiver extends BroadcastReceiver {

    public final SupportWebFragment fragment;

    public DownloadCompleteReceiver(SupportWebFragment fragment) {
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
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }

        // Falls back to -1 when the extra is absent, which the check below treats as no download
        // to look up.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        boolean isSuccess = false;
        String fileName = null;

        if (downloadId > -1) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            Cursor cursor = downloadManager.query(query);
            try {
                // An empty cursor, where no download has that id, leaves isSuccess false and
                // fileName null.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    isSuccess = (status == DownloadManager.STATUS_SUCCESSFUL);
                    Uri fileUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
                    fileName = fileUri.getLastPathSegment();
                }
            } catch (Throwable ex) {
                Logger2.error("E", ex, () -> "Couldn't get file name from cursor");
            } finally {
                // Closed in finally, so the cursor is released whether reading succeeded or threw.
                cursor.close();
            }
        }

        if (fileName == null) {
            // A missing name becomes -1, so the script below always has a value to insert.
            fileName = "-1";
        }

        if (fragment.isAdded() && fragment.webView != null) {
            // The name is inserted without quotes, so a successful download whose URI ends in 42
            // produces dispatchMrgsEvent('file_download', {"type": "success", "attachment_id":
            // 42}).
            String script = "javascript:dispatchMrgsEvent('file_download', " + (isSuccess ?
                    "{\"type\": \"success\", \"attachment_id\": " + fileName + "}" :
                    "{\"type\": \"fail\", \"attachment_id\": " + fileName + "}") + ")";
            fragment.webView.loadUrl(script);
        }
    }
}
