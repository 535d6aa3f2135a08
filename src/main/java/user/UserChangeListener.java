package user;

/** Told when the game sets another current user (MRGSUsers.setUserId). */
public interface UserChangeListener {
    void onUserChanged(String userId);
}
