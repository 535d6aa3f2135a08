package games.my.mrgs;

import games.my.mrgs.utils.optional.Optional;

/**
 * The game's current user, as the game last set it.
 */
public final class MRGSUsers {
    private static final MRGSUsers INSTANCE = new MRGSUsers();
    private volatile String currentUserId;

    private MRGSUsers() {
    }

    public static MRGSUsers getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        currentUserId = userId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public Optional<String> getCurrentUserIdOptional() {
        return Optional.ofNullable(currentUserId);
    }
}
