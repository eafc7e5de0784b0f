// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Consumer<String> log;

    /** log prints what a failing handler threw. */
    public PluginManager(Consumer<String> log) { this.log = log; }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, info));
        }
        // A stable sort: LOWEST first, MONITOR last, and the order of registration within one priority.
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Hands the event to every handler of its type, cancelled or not, and returns it. */
    public <T> T callEvent(T event) {
        for (Handler h : handlers) {
            if (!h.plugin().isEnabled() || !h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                log.accept("[" + h.plugin().getName() + "] Could not pass " + event.getClass().getSimpleName() + ": " + cause);
            }
        }
        return event;
    }
}
