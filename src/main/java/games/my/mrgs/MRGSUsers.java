/*
 * A singleton holding the current user id. setUserId stores the id first and then calls each
 * listener in turn on the caller's thread, so a listener reading getCurrentUserId sees the new id.
 */
package games.my.mrgs;

import games.my.mrgs.utils.optional.Optional;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import user.UserChangeListener;

/**
 * The game's current user, as the game last set it; the modules that follow users hear each change.
 */
public final class MRGSUsers {
    private static final MRGSUsers INSTANCE = new MRGSUsers();
    /**
     * Copy-on-write, so listeners may be added while setUserId loops. A running loop sees the list
     * as it was when it began. Duplicates aren't checked.
     */
    private final List<UserChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String currentUserId;

    private MRGSUsers() {
    }

    public static MRGSUsers getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        currentUserId = userId;
        for (UserChangeListener listener : listeners) {
            listener.onUserChanged(userId);
        }
    }

    public void addUserChangeListener(UserChangeListener listener) {
        listeners.add(listener);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * A null id, which setUserId accepts and passes on, gives an empty Optional here.
     */
    public Optional<String> getCurrentUserIdOptional() {
        return Optional.ofNullable(currentUserId);
    }
}
