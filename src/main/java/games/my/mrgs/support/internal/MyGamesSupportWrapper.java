/*
 * Serves as the object behind the MRGSMyGamesSupport API, forwarding every public call to whatever
 * implementation is held in base. Base starts as a MyGamesSupportFake and is replaced through
 * setBase during the module's init. Calls made before that point go to the fake. The two extra
 * entry points, notification clicks and user changes, act only once base is a real MyGamesSupport,
 * and are ignored before that.
 */
package games.my.mrgs.support.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.support.MRGSMyGamesSupport;
import games.my.mrgs.support.MRGSMyGamesSupportNotificationListener;
import games.my.mrgs.support.MRGSMyGamesSupportTicket;
import games.my.mrgs.support.MRGSMyGamesSupportWidgetConfig;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

public final class MyGamesSupportWrapper extends MRGSMyGamesSupport {

    /**
     * Starting with the fake means callers never hit a null base before init.
     */
    private MRGSMyGamesSupport base = new MyGamesSupportFake();

    @Override
    public void setSupportNotificationListener(MRGSMyGamesSupportNotificationListener listener) {
        base.setSupportNotificationListener(listener);
    }

    @Override
    public void setCustomUserId(@Nullable String userId) {
        base.setCustomUserId(userId);
    }

    @Nullable
    @Override
    public String getCustomUserId() {
        return base.getCustomUserId();
    }

    @Override
    public void show(@NonNull Activity activity) {
        base.show(activity);
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable MRGSMyGamesSupportWidgetConfig config) {
        base.show(activity, config);
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable Consumer<MRGSError> onFinish) {
        base.show(activity, onFinish);
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable MRGSMyGamesSupportWidgetConfig config, @Nullable Consumer<MRGSError> onFinish) {
        base.show(activity, config, onFinish);
    }

    @Override
    public void checkTickets(@NonNull BiConsumer<Integer, MRGSError> listener) {
        base.checkTickets(listener);
    }

    @Override
    public void requestAccountDeletion(@NonNull BiConsumer<MRGSMyGamesSupportTicket, MRGSError> listener) {
        base.requestAccountDeletion(listener);
    }

    @Override
    public void cancelAccountDeletionRequest(long ticketId, @NonNull Consumer<MRGSError> listener) {
        base.cancelAccountDeletionRequest(ticketId, listener);
    }

    public void clickOnNotification(@NonNull MRGSMap data) {
        // Before init the click is dropped, because the fake has no notification handling.
        if (base instanceof MyGamesSupport) {
            ((MyGamesSupport)base).clickOnNotification(data);
        }
    }

    // Lets the real implementation refresh its user id after the MRGS user changed.
    public void setUserId(@Nullable String userId) {
        // The id argument is not passed on. MyGamesSupport is expected to read the current user
        // itself.
        if (base instanceof MyGamesSupport) {
            ((MyGamesSupport)base).onMrgsUserIdChanged();
        }
    }

    /**
     * Package-private, so only code in this package, such as the module's init, can swap the
     * implementation.
     */
    void setBase(@NonNull MRGSMyGamesSupport base) {
        this.base = base;
    }

}
