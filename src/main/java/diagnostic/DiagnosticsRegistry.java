/*
 * Caches one diagnostic per class: the first get of a type builds it by reflection and stores it,
 * and later gets of that type return that same object.
 */
package diagnostic;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/** One diagnostic instance per class, created on first request through its no-argument constructor. */
public final class DiagnosticsRegistry {
    private static final Map<Class<? extends Diagnostic>, Diagnostic> diagnostics = new HashMap<>();

    private DiagnosticsRegistry() {
    }

    /**
     * Static synchronized, so two first requests for one type can't build two instances.
     */
    public static synchronized Diagnostic get(Class<? extends Diagnostic> type) {
        Diagnostic diagnostic = diagnostics.get(type);
        if (diagnostic == null) {
            try {
                Constructor<? extends Diagnostic> constructor = type.getDeclaredConstructor();
                // Lets a private constructor be used too. A type without a no-argument
                // constructor, or whose constructor throws, ends in IllegalStateException and
                // nothing is stored.
                constructor.setAccessible(true);
                diagnostic = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Couldn't create diagnostic " + type.getName(), e);
            }
            diagnostics.put(type, diagnostic);
        }
        return diagnostic;
    }
}
