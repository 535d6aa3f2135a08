/*
 * Unity player activity that, while alive, registers app-wide lifecycle callbacks to resize a 3-D
 * Secure payment WebView. When an activity whose class name equals the 3DS WebViewActivity name
 * starts or resumes, the callbacks walk its content view tree. In each LinearLayout holding a
 * WebView, they give the WebView zero height and weight 1, so it fills the remaining space.
 * finish() unregisters the callbacks and logs a stack trace, or throws instead when crashOnFinish
 * is set.
 */
package com.dalravia.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayerActivity;

public class DomovoyHuaweiActivity extends UnityPlayerActivity
{
    /**
     * When true, finish() throws before unregistering or finishing, so the activity stays open and
     * the exception reaches whoever called finish().
     */
    static public boolean crashOnFinish = false;

    @Override
    public void finish()
    {
        //Make it crash instead
        if (crashOnFinish)
            throw new UnsupportedOperationException("Someone tried to finish us without our consent!");

        // Balances the registration in onCreate; the callbacks are application-wide and would
        // otherwise keep receiving events, and holding this activity, after it ends.
        getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);

        //Dump stacktrace
        LogcatDump.printStackTrace("Activity.finish() called");

        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate; the callbacks see every activity in the app, not only
        // this one.
        getApplication().registerActivityLifecycleCallbacks(activityCallbacks);
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * Held in a field, so the very same object can be unregistered in finish().
     */
    Application.ActivityLifecycleCallbacks activityCallbacks =
            new Application.ActivityLifecycleCallbacks()
            {
                @Override
                public void onActivityCreated(@NonNull final Activity activity,
                                              @Nullable final Bundle savedInstanceState)
                {
                }

                @Override
                public void onActivityStarted(@NonNull final Activity activity)
                {
                    // Applied on both start and resume; setting the same params again gives the
                    // same layout.
                    fix3DSecureWebViewSizeForYookassa(activity);
                }

                @Override
                public void onActivityResumed(@NonNull final Activity activity)
                {
                    fix3DSecureWebViewSizeForYookassa(activity);
                }

                @Override
                public void onActivityPaused(@NonNull final Activity activity)
                {
                }

                @Override
                public void onActivityStopped(@NonNull final Activity activity)
                {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull final Activity activity,
                                                        @NonNull final Bundle outState)
                {
                }

                @Override
                public void onActivityDestroyed(@NonNull final Activity activity)
                {
                }

                void fix3DSecureWebViewSizeForYookassa(Activity activity)
                {
                    // Matches the exact class name string, so subclasses and other WebView screens
                    // are left untouched.
                    if (!"ru.evtatia.sdk.kassa.payments.threeDS.WebViewActivity".equals(activity.getClass().getName()))
                        return;

                    Log.d("DomovoyCustomActivity", "fix3DSecureWebViewSizeForYookassa: DETECTED 3DS ACTIVITY!");

                    ViewGroup rootView = activity.findViewById(android.R.id.content);
                    // The search starts at android.R.id.content, the parent of the activity's own
                    // layout.
                    traverseAndModifyWebViewSizeForYookassa(rootView);
                }

                // Recursive search. In each group it scans the children in order: at the first
                // direct WebView child, it passes this group to setWebViewWeight and stops
                // scanning the group; otherwise it descends into child groups. The break only ends
                // the current level, so WebViews in later sibling subtrees are found as well.
                void traverseAndModifyWebViewSizeForYookassa(ViewGroup vg)
                {
                    for (int i = 0; i < vg.getChildCount(); i++)
                    {
                        View child = vg.getChildAt(i);
                        if (child instanceof WebView)
                        {
                            setWebViewWeight(vg);
                            break;
                        }
                        else if (child instanceof ViewGroup)
                            traverseAndModifyWebViewSizeForYookassa((ViewGroup) child);
                    }
                }

                // Gives every WebView whose parent is a LinearLayout a height of 0 and a weight of
                // 1, throughout all descendant groups. With zero height, the LinearLayout gives
                // the WebView whatever space its other children leave, e.g. all the height below a
                // header.
                void setWebViewWeight(ViewGroup vg)
                {
                    for (int i = 0; i < vg.getChildCount(); i++)
                    {
                        View child = vg.getChildAt(i);
                        if (child instanceof WebView && vg instanceof LinearLayout)
                        {
                            // The cast holds because vg is a LinearLayout, whose children carry
                            // LinearLayout.LayoutParams.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                            params.height = 0;
                            params.weight = 1.0f;
                            // setLayoutParams is what makes the parent lay out again with the
                            // changed values.
                            child.setLayoutParams(params);
                            Log.d("DomovoyCustomActivity", "fix3DSecureWebViewSizeForYookassa: LAYOUT PARAMS SET!");
                        }
                        if (child instanceof ViewGroup)
                            setWebViewWeight((ViewGroup) child);
                    }
                }
            };
}
