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

    public static boolean hasClass(String className) {
        return exists(className);
    }

    public static FoundClass forName(String className) throws ClassNotFoundException {
        return new FoundClass(Class.forName(className));
    }

    /** A class found by name, and new instances of it through its public no-argument constructor. */
    public static final class FoundClass {
        private final Class<?> type;

        FoundClass(Class<?> type) {
            this.type = type;
        }

        public Class<?> getType() {
            return type;
        }

        public Object newInstance() throws ReflectiveOperationException {
            return type.newInstance();
        }

        public Object get() throws ReflectiveOperationException {
            return newInstance();
        }
    }
}
