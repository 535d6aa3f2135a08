// Stand-in for the Unity engine's UnityPlayerActivity: an activity with a plain view where the game would draw,
// which makes itself UnityPlayer.currentActivity as the engine does.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        TextView view = new TextView(this);
        view.setText("Unity player");
        setContentView(view);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
