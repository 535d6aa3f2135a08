/*
 * Checks and installs an update package for the running app. inspectApk compares a downloaded
 * archive's package name and signers with the installed app. It reports a severity plus the
 * archive's version code, which callers can weigh against getInstalledVersionCode. install exposes
 * the file through a FileProvider under a package-derived authority and hands it to the system
 * installer with ACTION_VIEW; it returns an error message instead of throwing. Helpers check
 * whether installs may be requested and the permission is declared, open the settings page that
 * allows them, and measure free space. Version codes and signers use API 28 calls where available
 * and the older fields otherwise.
 */
package com.jalromex.apkupdater;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;

/**
 * Native installer handoff: FileProvider uri + ACTION_VIEW, the user's system installer
 * runs from there.
 */
public final class ApkInstallerBridge
{
	private static final String TAG = "ApkUpdater";

	/**
	 * Installer activities resolve on this MIME type together with the content uri.
	 */
	private static final String APK_MIME = "application/vnd.android.package-archive";

	// Severity codes of the inspectApk result
	public static final int INSPECT_OK = 0;
	public static final int INSPECT_UNREADABLE = 1;
	public static final int INSPECT_PACKAGE_MISMATCH = 2;
	public static final int INSPECT_SIGNATURE_MISMATCH = 3;

	private ApkInstallerBridge()
	{
	}

	public static boolean canRequestPackageInstalls(@NonNull final Context context)
	{
		// Below API 26 there is no per-app install permission to query, so this returns true
		// without looking at any global setting.
		if (Build.VERSION.SDK_INT < 26)
			return true;

		return context.getPackageManager().canRequestPackageInstalls();
	}

	/**
	 * Logs with an "install: " prefix and returns the message unchanged, so install can return it
	 * directly as its non-empty failure result.
	 */
	private static String fail(@NonNull final String message, @Nullable final Exception e)
	{
		Log.w(TAG, "install: " + message, e);
		return message;
	}

	/**
	 * Free bytes on the volume of the path; the probe file may not exist yet - walks up to
	 * the nearest existing ancestor. -1 when no measurement was possible.
	 */
	public static long getAvailableBytes(@NonNull final String path)
	{
		File dir = new File(path);
		// Example: for "/a/b/c.apk" where only /a exists, the loop steps c.apk, then b, and
		// measures /a; dir becomes null only when the parents run out, as with a relative path.
		while (dir != null && !dir.exists())
			dir = dir.getParentFile();

		if (dir == null)
			return -1;

		try
		{
			return dir.getUsableSpace();
		}
		catch (final SecurityException e)
		{
			Log.w(TAG, "getAvailableBytes " + path, e);
			return -1;
		}
	}

	public static long getInstalledVersionCode(@NonNull final Context context)
	{
		try
		{
			final PackageInfo self = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return versionCode(self);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			Log.w(TAG, "getInstalledVersionCode", e);
			// 0 stands for an unknown installed version.
			return 0;
		}
	}

	/** "<severity>:<candidate versionCode>": severity INSPECT_*; code 0 when the archive is unreadable. */
	public static String inspectApk(@NonNull final Context context, @NonNull final String apkPath)
	{
		final PackageManager pm = context.getPackageManager();
		// The flags load the archive's signers; the call returns null when the file cannot be
		// parsed as a package.
		final PackageInfo apk = pm.getPackageArchiveInfo(apkPath, signaturesFlag());
		if (apk == null)
			return "" + INSPECT_UNREADABLE + ":0";

		final long versionCode = versionCode(apk);
		// The package name is checked before signers, so an archive of another package reports 2
		// even if its signers also differ.
		if (!context.getPackageName().equals(apk.packageName))
			return "" + INSPECT_PACKAGE_MISMATCH + ":" + versionCode;

		try
		{
			final PackageInfo self = pm.getPackageInfo(context.getPackageName(), signaturesFlag());
			if (!shareSigner(signatures(apk), signatures(self)))
				return "" + INSPECT_SIGNATURE_MISMATCH + ":" + versionCode;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			Log.w(TAG, "inspectApk", e);
			// If the app's own package info cannot be read, the archive still reports unreadable,
			// but with its real version code.
			return "" + INSPECT_UNREADABLE + ":" + versionCode;
		}

		// Example: a matching archive with version code 42 yields "0:42".
		return "" + INSPECT_OK + ":" + versionCode;
	}

	/** Empty string on success, the failure message otherwise */
	public static String install(@NonNull final Activity activity, @NonNull final String apkPath)
	{
		final File file = new File(apkPath);
		if (!file.isFile())
			return fail("no file " + apkPath, null);

		// Must equal the authority of the provider entry in the manifest; otherwise getUriForFile
		// throws and the catch below reports it.
		final String authority = activity.getPackageName() + ".apkupdater.fileprovider";
		final Uri uri;
		try
		{
			uri = FileProvider.getUriForFile(activity, authority, file);
		}
		catch (final IllegalArgumentException e)
		{
			// The provider is missing or its paths do not cover the file
			final boolean declared = activity.getPackageManager().resolveContentProvider(authority, 0) != null;
			return fail("FileProvider " + authority
				+ (declared ? " declared" : " NOT declared in the manifest")
				+ ", file " + apkPath
				+ ", external files " + activity.getExternalFilesDir(null)
				+ ", files " + activity.getFilesDir()
				+ ": " + e.getMessage(), e);
		}

		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK_MIME);
		// The read grant lets the installer open the content uri; NEW_TASK runs the installer in
		// its own task.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			activity.startActivity(intent);
		}
		catch (final ActivityNotFoundException | SecurityException e)
		{
			// No installer activity, or the launch is not permitted
			return fail("installer for " + uri + ": " + e, e);
		}
		Log.i(TAG, "installer started for " + uri);
		// An empty string means only that the installer screen was launched, not that the update
		// was installed.
		return "";
	}

	/** REQUEST_INSTALL_PACKAGES declared in the merged manifest of the app */
	public static boolean isInstallPermissionDeclared(@NonNull final Context context)
	{
		try
		{
			final String[] requested = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
				.requestedPermissions;
			// requestedPermissions is null when the manifest requests none.
			return requested != null
				&& Arrays.asList(requested).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			Log.w(TAG, "isInstallPermissionDeclared", e);
			return false;
		}
	}

	/**
	 * Opens the system page where the user allows the app to install updates.
	 * @return If any settings screen was opened.
	 */
	public static boolean openInstallPermissionSettings(@NonNull final Activity activity)
	{
		if (Build.VERSION.SDK_INT < 26)
			return startActivity(activity, new Intent(Settings.ACTION_SECURITY_SETTINGS));

		// From API 26 this opens the per-app page for this package first.
		if (startActivity(activity, new Intent(
			Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()))))
			return true;

		// Falls back to the general security settings
		return startActivity(activity, new Intent(Settings.ACTION_SECURITY_SETTINGS));
	}

	/**
	 * Fail-open: missing or empty sets of signers count as a match.
	 */
	private static boolean shareSigner(@Nullable final Signature[] candidate, @Nullable final Signature[] current)
	{
		if (candidate == null || current == null || candidate.length == 0 || current.length == 0)
			return true;

		for (final Signature c : candidate)
		{
			for (final Signature s : current)
			{
				// One common certificate is enough: candidate {A, B} against current {B} matches.
				if (c.equals(s))
					return true;
			}
		}
		return false;
	}

	@Nullable
	private static Signature[] signatures(@NonNull final PackageInfo packageInfo)
	{
		// With several signers only the current content signers count; with one signer the full
		// certificate history counts, so an archive signed with an older key in that history still
		// matches.
		if (Build.VERSION.SDK_INT >= 28 && packageInfo.signingInfo != null)
			return packageInfo.signingInfo.hasMultipleSigners()
				? packageInfo.signingInfo.getApkContentsSigners()
				: packageInfo.signingInfo.getSigningCertificateHistory();

		return packageInfo.signatures;
	}

	@SuppressWarnings("deprecation") // GET_SIGNATURES
	private static int signaturesFlag()
	{
		// On API 28+ both flags are requested, so signingInfo is filled and the older signatures
		// field remains available as a fallback.
		return Build.VERSION.SDK_INT >= 28
			? PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES
			: PackageManager.GET_SIGNATURES;
	}

	/**
	 * Turns a failed launch into false instead of an exception, so openInstallPermissionSettings
	 * can fall back to the next intent.
	 */
	private static boolean startActivity(@NonNull final Activity activity, @NonNull final Intent intent)
	{
		try
		{
			activity.startActivity(intent);
			return true;
		}
		catch (final ActivityNotFoundException | SecurityException e)
		{
			Log.w(TAG, "startActivity " + intent, e);
			return false;
		}
	}

	@SuppressWarnings("deprecation") // versionCode below P
	private static long versionCode(@NonNull final PackageInfo packageInfo)
	{
		// getLongVersionCode also carries the major version in its upper 32 bits; below API 28
		// only the int field exists.
		if (Build.VERSION.SDK_INT >= 28)
			return packageInfo.getLongVersionCode();
		return packageInfo.versionCode;
	}
}
