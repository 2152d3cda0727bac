// Stand-in for com.ypy.eventbus.EventBus (an EventBus 2 fork, not served): keeps the names the chat
// code calls (getDefault, register, isRegistered, unregister, post) and hands the work on
// to greenrobot's EventBus 3.2.0. Subscribers use the EventBus 2 convention (public one-argument
// methods named onEvent, onEventMainThread, onEventBackgroundThread, onEventAsync); each registered
// subscriber gets an adapter carrying @Subscribe methods that greenrobot dispatches on the right thread.
package com.ypy.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventBus {

    private static volatile EventBus defaultInstance;

    private final org.greenrobot.eventbus.EventBus bus;
    private final Map<Object, Adapter> adapters = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Handler>> HANDLERS = new ConcurrentHashMap<>();

    public EventBus() {
        this(org.greenrobot.eventbus.EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .eventInheritance(true)
                .build());
    }

    EventBus(org.greenrobot.eventbus.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        synchronized (this) {
            if (adapters.containsKey(subscriber)) {
                // EventBus 2 throws its own EventBusException here rather than
                // IllegalStateException, and it also rejects a subscriber with no onEvent methods,
                // which this stub registers without complaint.
                throw new IllegalStateException("Subscriber " + subscriber.getClass() + " already registered");
            }
            Adapter adapter = new Adapter(subscriber, handlersOf(subscriber.getClass()));
            adapters.put(subscriber, adapter);
            bus.register(adapter);
        }
    }

    public boolean isRegistered(Object subscriber) {
        return adapters.containsKey(subscriber);
    }

    public void unregister(Object subscriber) {
        synchronized (this) {
            Adapter adapter = adapters.remove(subscriber);
            if (adapter != null) {
                adapter.active = false;
                bus.unregister(adapter);
            }
        }
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void postSticky(Object event) {
        bus.postSticky(event);
    }

    public void removeAllStickyEvents() {
        bus.removeAllStickyEvents();
    }

    /** A subscriber method found by the EventBus 2 naming convention. */
    static final class Handler {
        final Method method;
        final Class<?> eventType;
        final ThreadMode mode;

        Handler(Method method, Class<?> eventType, ThreadMode mode) {
            this.method = method;
            this.eventType = eventType;
            this.mode = mode;
        }
    }

    static List<Handler> handlersOf(Class<?> type) {
        List<Handler> cached = HANDLERS.get(type);
        if (cached != null) {
            return cached;
        }
        List<Handler> found = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            Method[] methods;
            try {
                methods = c.getDeclaredMethods();
            } catch (Throwable t) {
                continue;
            }
            for (Method m : methods) {
                String mn = m.getName();
                if (!mn.startsWith("onEvent") || m.getParameterTypes().length != 1) {
                    continue;
                }
                int mod = m.getModifiers();
                if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || m.isBridge() || m.isSynthetic()) {
                    continue;
                }
                ThreadMode mode;
                String suffix = mn.substring("onEvent".length());
                if (suffix.isEmpty()) {
                    mode = ThreadMode.POSTING;
                } else if (suffix.equals("MainThread")) {
                    mode = ThreadMode.MAIN;
                } else if (suffix.equals("BackgroundThread")) {
                    mode = ThreadMode.BACKGROUND;
                } else if (suffix.equals("Async")) {
                    mode = ThreadMode.ASYNC;
                } else {
                    // EventBus 2 throws an exception for a method with such an unknown suffix
                    // instead of skipping it.
                    continue; // other onEventXxx methods are not subscriber methods
                }
                String key = mn + ">" + m.getParameterTypes()[0].getName();
                if (seen.contains(key)) {
                    continue; // overridden in a subclass: the subclass's method is used
                }
                seen.add(key);
                m.setAccessible(true);
                found.add(new Handler(m, m.getParameterTypes()[0], mode));
            }
        }
        HANDLERS.put(type, found);
        return found;
    }

    /** Registered on greenrobot's bus for one old-style subscriber. */
    public static final class Adapter {
        final Object target;
        final List<Handler> handlers;
        volatile boolean active = true;

        Adapter(Object target, List<Handler> handlers) {
            this.target = target;
            this.handlers = handlers;
        }

        private void deliver(Object event, ThreadMode mode) {
            if (!active) {
                return;
            }
            for (Handler h : handlers) {
                if (h.mode == mode && h.eventType.isInstance(event)) {
                    try {
                        h.method.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onPosting(Object event) {
            deliver(event, ThreadMode.POSTING);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMain(Object event) {
            deliver(event, ThreadMode.MAIN);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onBackground(Object event) {
            deliver(event, ThreadMode.BACKGROUND);
        }

        /**
         * All of one subscriber's matching onEventAsync handlers run one after another in a single
         * async call, whereas EventBus 2 queues each subscriber method on its own.
         */
        @Subscribe(threadMode = ThreadMode.ASYNC)
        public void onAsync(Object event) {
            deliver(event, ThreadMode.ASYNC);
        }
    }
}
