package pl.zenlevio.endchat.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Delivers the events fired by the core and the modules to the listeners other plugins
 * registered, each listener receiving the events of its type.
 */
public final class EndChatEventBus {
    private record Entry<T>(Class<T> type, Consumer<? super T> listener) {
        /**
         * isInstance also matches subclasses, so a listener registered for a supertype receives
         * events of its subtypes too.
         */
        void deliver(Object event) { if (type.isInstance(event)) listener.accept(type.cast(event)); }
    }

    /**
     * Copy-on-write list: a listener can be registered while fire() runs, but the running loop
     * keeps its snapshot, so the new listener misses that event.
     */
    private static final List<Entry<?>> LISTENERS = new CopyOnWriteArrayList<>();

    private EndChatEventBus() {}

    public static <T> void register(Class<T> type, Consumer<? super T> listener) { LISTENERS.add(new Entry<>(type, listener)); }

    public static int listenerCount() { return LISTENERS.size(); }

    /**
     * A listener that throws is logged and the others still receive the event.
     */
    public static void fire(Object event) {
        for (Entry<?> entry : LISTENERS) {
            // Only RuntimeException is caught. An Error thrown by a listener ends delivery to
            // every later listener.
            try { entry.deliver(event); } catch (RuntimeException e) { Bukkit.getLogger().warning("Event listener failed on " + event.getClass().getSimpleName() + ": " + e); }
        }
    }
}
