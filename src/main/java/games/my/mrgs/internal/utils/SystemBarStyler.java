/*
 * Contract for setting up a window and styling its status and navigation bars, with separate
 * icon-inversion flags for each bar.
 */
package games.my.mrgs.internal.utils;

import android.view.View;
import android.view.Window;

import androidx.activity.SystemBarStyle;

interface SystemBarStyler {
    void configureWindow(Window window);

    void applyStyle(
            SystemBarStyle statusBarStyle,
            SystemBarStyle navigationBarStyle,
            Window window,
            View view,
            boolean statusBarIconsInverted,
            boolean navigationBarIconsInverted
    );
}
