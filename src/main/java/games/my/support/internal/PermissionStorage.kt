/*
 * Saves and reads one flag, in the private SharedPreferences file games.my.support_default, that
 * records whether the write-external-storage permission rationale was shown.
 */
package games.my.support.internal

import android.content.Context
import androidx.core.content.edit
import games.my.support.internal.ui.support.fragment.FileDownloaderActivity

internal object PermissionStorage {
    fun markRationaleShown(context: FileDownloaderActivity) {
        val sharedPreferences = context.getSharedPreferences("games.my.support_default", Context.MODE_PRIVATE)
        // androidx edit without commit=true applies the change asynchronously, but the in-memory
        // value updates at once, so a following read sees true.
        sharedPreferences.edit {
            putBoolean("permission_write_external_storage_rationale", true)
        }
    }

    /**
     * Returns false until markRationaleShown has run.
     */
    fun isRationaleShown(context: FileDownloaderActivity): Boolean =
        context.getSharedPreferences("games.my.support_default", Context.MODE_PRIVATE)
            .getBoolean("permission_write_external_storage_rationale", false)
}
