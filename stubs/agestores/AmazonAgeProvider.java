// Stand-in for the Amazon Appstore's test age provider (authority amzn_test_appstore), not on this host.
package agestores;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** getUserAgeData answers one row of the signed-in account's age data; no account is responseStatus -1. */
public final class AmazonAgeProvider extends StoreProvider {
    public static volatile StoreAccount account;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "responseStatus", "userStatus", "installId", "ageLower", "ageUpper", "mostRecentApprovalDate"});
        StoreAccount current = account;
        if (!"/getUserAgeData".equals(uri.getPath()) || current == null) {
            cursor.addRow(new Object[]{-1, null, null, null, null, null});
            return cursor;
        }
        Long approved = StoreAccount.epochMillis(current.approvalDate);
        cursor.addRow(new Object[]{0, current.userStatus(), "amazon-" + getContext().getPackageName().hashCode(),
                current.ageLower(), current.ageUpper(), approved});
        return cursor;
    }
}
