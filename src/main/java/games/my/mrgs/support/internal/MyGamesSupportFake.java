/*
 * Gives the behaviour the wrapper shows before the module's init replaces it. Each method logs its
 * own call and a "wasn't initialized" message. Only the show overloads with a non-null onFinish,
 * and checkTickets, report back: they post an error with code -1 to the UI thread. The deletion
 * methods never invoke their listener, and getCustomUserId returns null.
 */
package games.my.mrgs.support.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.support.MRGSMyGamesSupport;
import games.my.mrgs.support.MRGSMyGamesSupportNotificationListener;
import games.my.mrgs.support.MRGSMyGamesSupportTicket;
import games.my.mrgs.support.MRGSMyGamesSupportWidgetConfig;
import games.my.mrgs.support.internal.common.MRGSSupportError;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

final class MyGamesSupportFake extends MRGSMyGamesSupport {

    private static final String ERROR_MESSAGE = "MRGSMyGamesSupport wasn't initialized.";

    private void printInitializationProblem() {
        MRGSLog.d(ERROR_MESSAGE);
    }

    @Override
    public void setSupportNotificationListener(MRGSMyGamesSupportNotificationListener listener) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void setCustomUserId(@Nullable String userId) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Nullable
    @Override
    public String getCustomUserId() {
        MRGSLog.function();
        printInitializationProblem();

        return null;
    }

    @Override
    public void show(@NonNull Activity activity) {
        // Every show overload ends in the four-argument version. Config is dropped because nothing
        // here uses it.
        show(activity, null, null);
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable MRGSMyGamesSupportWidgetConfig config) {
        show(activity, null, null);
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable Consumer<MRGSError> onFinish) {
        show(activity, null, onFinish);
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable MRGSMyGamesSupportWidgetConfig config, @Nullable Consumer<MRGSError> onFinish) {
        MRGSLog.function();
        printInitializationProblem();

        // Without a callback there is nobody to tell about the failure, so logging is the whole
        // effect.
        if (onFinish == null) {
            return;
        }
        // Posting to the UI thread means onFinish runs later, never inside the caller's show call.
        MRGSThreadUtil.runOnUiThread(() -> onFinish.accept(MRGSSupportError.newError(-1, ERROR_MESSAGE)));
    }

    @Override
    public void checkTickets(@NonNull BiConsumer<Integer, MRGSError> listener) {
        MRGSLog.function();

        printInitializationProblem();

        // The listener receives a ticket count of 0 together with the error, so callers that read
        // only the count see no tickets.
        MRGSThreadUtil.runOnUiThread(() -> {
            MRGSError error = MRGSSupportError.newError(-1, ERROR_MESSAGE);
            listener.accept(0, error);
        });
    }

    @Override
    public void requestAccountDeletion(@NonNull BiConsumer<MRGSMyGamesSupportTicket, MRGSError> listener) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void cancelAccountDeletionRequest(long ticketId, @NonNull Consumer<MRGSError> listener) {
        MRGSLog.function();
        printInitializationProblem();
    }
}
