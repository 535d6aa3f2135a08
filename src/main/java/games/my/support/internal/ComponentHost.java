/*
 * Keeps one lazily created LifecycleHost behind a static getter, built with double-checked locking
 * under the class lock.
 */
package games.my.support.internal;

public abstract class ComponentHost {

    public static volatile LifecycleHost instance;

    public static ComponentHost getInstance() {
        if (instance == null) {
            synchronized (ComponentHost.class) {
                if (instance == null) {
                    instance = new LifecycleHost();
                }
            }
        }

        return instance;
    }
}
