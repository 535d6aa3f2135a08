/*
 * Checks whether the app holds an Android permission and treats a permission that does not exist
 * on the running OS level as granted. A small table maps some permissions to the first SDK level
 * that has them. The target SDK level, read once from the application, decides which check API is
 * used.
 */
package games.my.mrgs.support.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import games.my.mrgs.MRGSLog;

@Keep
public class PermissionUtils {

    /**
     * Zero means not yet read; the first check fills it from the application info, and later calls
     * reuse it.
     */
    private static int targetSdkVersion;

    // @formatter:off
	private static final SimpleArrayMap MinSdkPermission = new SimpleArrayMap(5);

	static {
		MinSdkPermission.put("android.permission.READ_EXTERNAL_STORAGE", 16);
		MinSdkPermission.put("android.permission.READ_CALL_LOG", 16);
		MinSdkPermission.put("android.permission.WRITE_CALL_LOG", 16);
		MinSdkPermission.put("android.permission.USE_SIP", 9);
		MinSdkPermission.put("android.permission.BODY_SENSORS", 20);
	}
	// @formatter:on

	/**
	 *  Determine whether you have been granted a particular permission.
	 *
     * @param context Context
     * @param permission android.Manifest.permission
     *
     * @return true if has permission
     */
    public static boolean checkSelfPermission(@Nullable Context context, @Nullable String permission) {
        // A null context or a null permission counts as not granted.
        if (context == null || permission == null) return false;
        // Пре-проверка
        if (permissionExists(permission)) {
            try {
                int result;

                if (0 == targetSdkVersion) {
                    targetSdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
                }

                // Apps targeting API 23 or higher use ContextCompat; older targets use the
                // context's calling-or-self check. An exception in either path is logged and the
                // method returns false.
                if (targetSdkVersion > 22) {
                    // @formatter:off
                    result = ContextCompat.checkSelfPermission(context, permission);
                    // @formatter:on
                } else {
                    result = context.checkCallingOrSelfPermission(permission);
                }

                return (result == PackageManager.PERMISSION_GRANTED);

            } catch (Throwable e) {
                MRGSLog.error("Exception: checkSelfPermission() called with: "
                        + "context = [" + context + "], "
                        + "permission = [" + permission + "]", e);
            }
        } else {
            // Пермишна нет на этой версии системы
            return true;
        }

        return false;
	}

	private static boolean permissionExists(String permission) {
		// Permissions missing from the table are assumed to exist. A listed permission exists only
		// from its SDK level on, so BODY_SENSORS (20) on SDK 19 returns false, and
		// checkSelfPermission then reports it as granted.
		Integer result = (Integer) MinSdkPermission.get(permission);

		return result == null || result <= Build.VERSION.SDK_INT;
	}
}
