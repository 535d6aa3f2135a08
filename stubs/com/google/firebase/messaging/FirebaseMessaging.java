// Stand-in for Firebase Cloud Messaging (the push service, not served on Maven Central): only the token request.
// Like the real one it needs the default FirebaseApp; the token it issues is this install's own id (kept in
// preferences) joined to the app's sender id, where the real service would register with Google's servers.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging
{
    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app)
    {
        this.app = app;
    }

    /** Throws IllegalStateException while the default FirebaseApp is not initialized. */
    public static FirebaseMessaging getInstance()
    {
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    public Task<String> getToken()
    {
        SharedPreferences preferences = app.getApplicationContext()
            .getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return Tasks.forResult(id + ":" + app.getOptions().getGcmSenderId());
    }
}
