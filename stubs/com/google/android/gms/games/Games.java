// Stand-in for Google Play Games services (play-services-games, not served here): the v1 entry point, a client for a signed-in Google account's player on the device.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account != null ? PlayGamesService.devicePlayer() : null);
    }
}
