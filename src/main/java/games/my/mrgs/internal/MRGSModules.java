package games.my.mrgs.internal;

/**
 * The optional modules the service looks for at start, with the class that implements each.
 */
public enum MRGSModules {
    IN_TOUCH_ID("MRGSInTouchId", "games.my.mrgs.authentication.intouchid.MRGSInTouchIdModuleProxy"),
    MY_GAMES_SUPPORT("MRGSMyGamesSupport", "games.my.mrgs.support.internal.MRGSMyGamesSupportModule");

    public final String moduleName;
    public final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }
}
