package loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.splitcompat.SplitCompat;

/**
 * Makes the classes and resources of installed on-demand modules visible to the app and to each activity.
 */
public final class ClassLoaderPatch
{
    private ClassLoaderPatch()
    {
    }

    public static void install(Context context)
    {
        SplitCompat.install(context);
    }

    public static void patchActivity(Activity activity)
    {
        SplitCompat.installActivity(activity);
    }
}
