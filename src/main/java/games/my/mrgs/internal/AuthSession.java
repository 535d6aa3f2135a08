package games.my.mrgs.internal;

/** This run of the app: its session id and the store that installed it. */
public interface AuthSession {
    String getSessionId();

    String getInstallSource();
}
