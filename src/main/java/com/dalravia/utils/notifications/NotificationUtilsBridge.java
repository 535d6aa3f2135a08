/*
 * Creates an Android notification channel on request from Unity. The public entry point does
 * nothing below API 26, where channels do not exist. Otherwise it resolves an optional
 * raw-resource name to a sound URI and builds a default-importance channel with a badge, public
 * lock-screen visibility and vibration. When the name is null, empty or matches no raw resource,
 * no sound is set and the channel keeps the system default sound.
 */
package com.dalravia.utils.notifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

/**
 * This contains platform code that enables us to create notifications channels
 * programmatically, so that we can customise their visibility and potentially,
 * control audio cues.
 */
public class NotificationUtilsBridge {
    public static void CreateNotificationsChannel(String channel, String appName, String description, String customSound){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }

        Activity act = UnityPlayer.currentActivity;

        doCreateChannel(act, channel, appName, description, resolveSoundUri(act, customSound));
    }

    @TargetApi(Build.VERSION_CODES.O)
    static void doCreateChannel(Context ctx, String channelId, String appName, String description, Uri soundUri) {
        NotificationChannel channel = new NotificationChannel(
                channelId,
                appName,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription(description);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(true);
        if (soundUri != null) {
            channel.setSound(
                    soundUri,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
            );
        }

        NotificationManager nm =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; the channel is then not created, and no error is
        // reported.
        if (nm != null) nm.createNotificationChannel(channel);
    }

    @Nullable
    private static Uri resolveSoundUri(Context ctx, @Nullable String customSoundId) {
        if (customSoundId == null || customSoundId.length() == 0) return null;

        // The lookup is by resource name without extension; for example, "chime" finds
        // res/raw/chime.ogg. A missing name yields 0.
        int resId = ctx.getResources().getIdentifier(customSoundId,"raw", ctx.getPackageName());
        if (resId == 0) return null; // invalid name
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + resId);
    }
}
