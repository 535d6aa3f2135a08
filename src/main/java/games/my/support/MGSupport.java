/*
 * Declares the public entry point of the support widget. getInstance lazily creates one shared
 * implementation with double-checked locking, and callers then use it on the main thread to
 * initialize with a project id, optionally set a user id, register providers, open the widget from
 * an Activity and watch the unread ticket count. The show overloads differ only in whether a
 * widget config and an error consumer are passed.
 */
package games.my.support;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.support.function.Consumer;
import games.my.support.internal.MGSupportImpl;
import games.my.support.provider.MGProvider;

public abstract class MGSupport {

    public interface OnUnreadTicketsChangedListener {

        /**
         * Receives the new unread count together with the user id it belongs to, which may be
         * null.
         */
        void onUnreadTicketsChanged(@Nullable String userId, int count);
    }

    /**
     * Volatile, so a thread that sees a non-null value also sees a fully built implementation.
     */
    public static volatile MGSupportImpl instance;

    public static MGSupport getInstance() {
        // Reads the volatile field once into a local, so the common path after creation costs one
        // volatile read and takes no lock.
        MGSupportImpl localInstance = instance;
        if (null == localInstance) {
            synchronized (MGSupport.class) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and entering the block.
                localInstance = instance;
                if (null == localInstance) {
                    instance = localInstance = new MGSupportImpl();
                }
            }
        }
        return localInstance;
    }

    @MainThread
    public abstract void initialize(@NonNull Context context, @NonNull String projectId);

    @MainThread
    public abstract void initialize(@NonNull Context context,
                                    @NonNull String projectId,
                                    @NonNull MGSupportParams params);

    @MainThread
    public abstract boolean isInitialized();

    @MainThread
    public abstract void setUserId(@Nullable String userId);

    @MainThread
    public abstract String getUserId();

    @MainThread
    public abstract <T> boolean registerProvider(@NonNull MGProvider<T> provider);

    @MainThread
    public abstract void show(@NonNull Activity activity);

    @MainThread
    public abstract void show(@NonNull Activity activity, @NonNull MGSupportWidgetConfig widgetConfig);

    @MainThread
    public abstract void show(@NonNull Activity activity, @Nullable Consumer<MGException> onError);

    @MainThread
    public abstract void show(@NonNull Activity activity,
                              @NonNull MGSupportWidgetConfig widgetConfig,
                              @Nullable Consumer<MGException> onError);

    @MainThread
    public abstract int getUnreadTicketsCount();

    @MainThread
    public abstract void setOnUnreadTicketsChangedListener(@Nullable OnUnreadTicketsChangedListener listener);
}
