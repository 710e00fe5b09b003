// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Delivers an event to every registered handler whose parameter type it is an instance of,
 * lowest priority first and MONITOR last, skipping ignoreCancelled handlers once it is cancelled.
 * A handler's exception is logged and the others still run.
 */
public final class PluginManager {
    private static final Logger LOGGER = Logger.getLogger("PluginManager");

    private record RegisteredHandler(Listener listener, Method method, EventHandler settings) {
    }

    private final List<RegisteredHandler> handlers = new ArrayList<>();

    /**
     * Plugin is ignored; Bukkit rejects a disabled plugin.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Public methods only here; Bukkit also registers non-public declared handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(listener, method, settings));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    public void callEvent(Event event) {
        for (RegisteredHandler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || (handler.settings().ignoreCancelled() && event.isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                LOGGER.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.method().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
