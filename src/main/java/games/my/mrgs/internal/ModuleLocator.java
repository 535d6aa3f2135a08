package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Optional;

import java.lang.reflect.Constructor;

/**
 * Creates an SDK module by its class name; empty when the module is not in the build.
 */
public final class ModuleLocator {
    private ModuleLocator() {
    }

    public static Optional<Object> find(String className) {
        if (!ReflectionUtils.exists(className)) {
            return Optional.empty();
        }
        try {
            Constructor<?> constructor = ReflectionUtils.forName(className).getType().getDeclaredConstructor();
            constructor.setAccessible(true);
            return Optional.of(constructor.newInstance());
        } catch (Exception e) {
            MRGSLog.error("ModuleLocator couldn't create " + className, e);
            return Optional.empty();
        }
    }
}
