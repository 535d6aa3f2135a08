/*
 * Keeps a static registry from event class to subscriber list. Delivery uses the event's exact
 * class, so a subclass event never reaches subscribers of its superclass.
 */
package bus;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's in-process event bus: post() hands an event to every subscriber of its class, on the posting thread.
 */
public final class EventBus {
    private static final Map<Class<?>, List<Consumer<Object>>> SUBSCRIBERS = new ConcurrentHashMap<>();

    private EventBus() {
    }

    @SuppressWarnings("unchecked")
    public static <T> void subscribe(Class<T> type, Consumer<? super T> subscriber) {
        // The unchecked cast lets one map hold consumers of any type, and posting by getClass()
        // passes each list only its own type. The same consumer subscribed twice is called twice.
        SUBSCRIBERS.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) subscriber);
    }

    public static void post(Object event) {
        List<Consumer<Object>> list = SUBSCRIBERS.get(event.getClass());
        if (list == null || list.isEmpty()) {
            MRGSLog.d("EventBus: no subscriber for " + event);
            return;
        }
        for (Consumer<Object> subscriber : list) {
            subscriber.accept(event);
        }
    }
}
