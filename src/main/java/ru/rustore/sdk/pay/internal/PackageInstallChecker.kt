/*
 * Checks whether an app is installed by asking the package manager for its package info; any
 * exception, including the lookup failing for an unknown package, yields not installed.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import ru.rustore.sdk.pay.model.PackageName

/**
 * Класс, проверяющий наличие установленного приложения
 */
internal class PackageInstallChecker(context: Context) {

    private val packageManager = context.packageManager

    fun checkInstalled(packageName: PackageName): PackageCheckResult {
        return runCatching {
            // API 33 and above use the flags-object overload, while older levels use the int-flag
            // overload.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName.value, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName.value, 0)
            }

            PackageCheckResult(packageInfo != null)

        }.getOrElse {
            PackageCheckResult(false)
        }
    }
}
