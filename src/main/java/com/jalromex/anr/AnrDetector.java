/*
 * Lists this app's own ANR process exits that the system records from API 30 on. Each exit becomes
 * a Record holding its time, description, the subject line from its trace, and the summary saved
 * earlier through setProcessStateSummary. The public entry points take the activity from
 * UnityPlayer.currentActivity. They return an empty array, or do nothing, when the device is below
 * API 30 or no activity is set. Each record is compared with the package's last update time to
 * tell ANRs of the installed build from older ones. The summary is written and read back as UTF-8
 * bytes.
 */
package com.jalromex.anr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads ANR records recorded by Application Exit Info.
 */
public final class AnrDetector
{
	private static final String TAG = "AnrDetector";
	private static final String TRACE_SUBJECT_PREFIX = "Subject:";

	/**
	 * Upper bound on lines read from each trace while looking for the subject; a subject that
	 * appears later is not found and traceSubject stays null.
	 */
	private static final int TRACE_HEADER_MAX_LINES = 20;

	public static final class Record
	{
		public long timestamp;
		public String description;
		public String traceSubject;
		/**
		 * Text that setProcessStateSummary stored for the process that hit the ANR, decoded as
		 * UTF-8; null when nothing was saved.
		 */
		public String processStateSummary;
		/** true: the ANR happened in the app's current build (after install or
		 *  update), false: left over from a previous build in the process history. */
		public boolean isFromCurrentBuild;
	}

	private AnrDetector()
	{
	}

	@Nullable
	private static ActivityManager getActivityManager()
	{
		// Returns null instead of throwing when no activity is set, so setProcessStateSummary can
		// skip quietly.
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null)
			return null;

		return getActivityManager(activity);
	}

	@NonNull
	public static Record[] getAnrsSince(final long sinceTimeMillis)
	{
		// This check also keeps the API 30 helper, which uses ApplicationExitInfo, from running on
		// older devices.
		if (!isSupported())
			return new Record[0];

		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null)
			return new Record[0];

		final ActivityManager am = getActivityManager(activity);
		final long lastUpdateTime = getLastUpdateTime(activity);
		return getAnrsSinceApi30(am, lastUpdateTime, sinceTimeMillis);
	}

	@TargetApi(30)
	@NonNull
	private static Record[] getAnrsSinceApi30(
		@NonNull final ActivityManager am,
		final long lastUpdateTime,
		final long sinceTimeMillis)
	{
		// A null package, pid 0 and max 0 request every recorded exit of this app's own package.
		final List<ApplicationExitInfo> infos = am.getHistoricalProcessExitReasons(null, 0, 0);
		final List<Record> list = new ArrayList<>();
		for (final ApplicationExitInfo info : infos)
		{
			// The comparison is strict, so an exit at exactly sinceTimeMillis is skipped; passing
			// the newest timestamp from an earlier call returns only later ANRs.
			if (info.getReason() == ApplicationExitInfo.REASON_ANR && info.getTimestamp() > sinceTimeMillis)
			{
				final Record record = new Record();
				record.timestamp = info.getTimestamp();
				record.description = info.getDescription();
				record.traceSubject = readTraceSubject(info);
				final byte[] summary = info.getProcessStateSummary();
				record.processStateSummary = summary != null ? new String(summary, StandardCharsets.UTF_8) : null;
				// Example: update time 1000 and an ANR at 1500 gives true, while an ANR at 900
				// gives false; the Long.MAX_VALUE fallback makes every record false.
				record.isFromCurrentBuild = info.getTimestamp() > lastUpdateTime;
				list.add(record);
			}
		}
		// Records keep the order of the system's list; nothing is sorted.
		return list.toArray(new Record[0]);
	}

	private static long getLastUpdateTime(@NonNull final Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// Unknown update time - no record counts as from the current build
			Log.w(TAG, "Failed to get the app update time: " + e);
			return Long.MAX_VALUE;
		}
	}

	public static boolean isSupported()
	{
		// ApplicationExitInfo and setProcessStateSummary exist only from API level 30.
		return Build.VERSION.SDK_INT >= 30;
	}

	@Nullable
	@TargetApi(30)
	private static String readTraceSubject(@NonNull final ApplicationExitInfo info)
	{
		// try-with-resources closes the stream on every return path, including the early return of
		// a found subject.
		try (final InputStream is = info.getTraceInputStream())
		{
			if (is == null)
				return null;

			// Only the trace header is scanned for the subject line
			final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			for (int i = 0; i < TRACE_HEADER_MAX_LINES; ++i)
			{
				final String line = reader.readLine();
				if (line == null)
					break;

				if (line.startsWith(TRACE_SUBJECT_PREFIX))
					return line.substring(TRACE_SUBJECT_PREFIX.length()).trim();
			}
		}
		catch (final IOException e)
		{
			Log.w(TAG, "Failed to read the ANR trace: " + e);
		}
		// Reached when there is no trace, reading failed, or no subject line appeared in the first
		// TRACE_HEADER_MAX_LINES lines.
		return null;
	}

	public static void setProcessStateSummary(@NonNull final String summary)
	{
		if (!isSupported())
			return;

		final ActivityManager am = getActivityManager();
		if (am != null)
			setProcessStateSummaryApi30(am, summary);
	}

	@TargetApi(30)
	private static void setProcessStateSummaryApi30(
		@NonNull final ActivityManager am,
		@NonNull final String summary)
	{
		// The system keeps these bytes for the process and hands them back in later exit records,
		// which getAnrsSinceApi30 reads as processStateSummary.
		am.setProcessStateSummary(summary.getBytes(StandardCharsets.UTF_8));
	}

	@NonNull
	private static ActivityManager getActivityManager(@NonNull final Context context)
	{
		return (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
}
