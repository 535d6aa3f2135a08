package games.my.mrgs.internal;

/** Looks up optional parts of the SDK by class name. */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static boolean exists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
