package locator;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out one shared instance of each service class, made on first use with its no-argument constructor. */
public final class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    @NonNull
    public static <T> T get(@NonNull Class<T> type) {
        return type.cast(services.computeIfAbsent(type, ServiceLocator::create));
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No service " + type.getName(), e);
        }
    }
}
