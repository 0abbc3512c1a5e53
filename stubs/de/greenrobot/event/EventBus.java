// Stands in for the EventBus fork the code was written against (served EventBus 2.4.0 finds only
// public handlers and lacks the delayed posts). Handlers are onEvent (posting thread) and
// onEventMainThread (main Looper) methods of any visibility with one parameter.
package de.greenrobot.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    static boolean logExceptions = true;

    private static final class Sub {
        final Object target;
        final Method method;
        final boolean mainThread;

        Sub(Object target, Method method) {
            this.target = target;
            this.method = method;
            this.mainThread = method.getName().equals("onEventMainThread");
        }
    }

    private static final Map<Class<?>, List<Method>> methodCache = new ConcurrentHashMap<Class<?>, List<Method>>();
    private final List<Sub> subs = new CopyOnWriteArrayList<Sub>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<Class<?>, Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Package-private here, so other code reaches the bus only through getDefault(); the library's
     * constructor is public.
     */
    EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Whether exceptions thrown by handlers are logged. */
    public static void setLogSubscriberExceptions(boolean logExceptions) {
        EventBus.logExceptions = logExceptions;
    }

    private static List<Method> findHandlers(Class<?> cls) {
        List<Method> found = methodCache.get(cls);
        if (found != null) {
            return found;
        }
        found = new ArrayList<Method>();
        List<String> seen = new ArrayList<String>();
        for (Class<?> c = cls; c != null && !c.getName().startsWith("java.") && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String name = m.getName();
                // Only onEvent and onEventMainThread are found; the library also calls
                // onEventBackgroundThread and onEventAsync handlers, which this stub never
                // invokes.
                if ((name.equals("onEvent") || name.equals("onEventMainThread")) && m.getParameterTypes().length == 1) {
                    String key = name + "(" + m.getParameterTypes()[0].getName();
                    if (!seen.contains(key)) { // a subclass override hides the superclass method
                        seen.add(key);
                        m.setAccessible(true);
                        found.add(m);
                    }
                }
            }
        }
        methodCache.put(cls, found);
        return found;
    }

    private boolean isRegistered(Object subscriber) {
        for (Sub s : subs) {
            if (s.target == subscriber) {
                return true;
            }
        }
        return false;
    }

    public synchronized void register(Object subscriber) {
        // Registering the same subscriber twice is silently ignored here, where the library throws
        // an EventBusException.
        if (isRegistered(subscriber)) {
            return;
        }
        // A subscriber with no handlers registers nothing and raises no error; the library throws
        // an EventBusException for it.
        for (Method m : findHandlers(subscriber.getClass())) {
            subs.add(new Sub(subscriber, m));
        }
    }

    /** registerSticky: registers, then hands over the kept sticky events */
    public void registerSticky(Object subscriber) {
        register(subscriber);
        for (Object event : stickyEvents.values()) {
            for (Sub s : subs) {
                if (s.target == subscriber && s.method.getParameterTypes()[0].isInstance(event)) {
                    deliver(s, event);
                }
            }
        }
    }

    public <T> T getStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.get(eventType));
    }

    public synchronized void unregister(Object subscriber) {
        for (Sub s : subs) {
            if (s.target == subscriber) {
                subs.remove(s);
            }
        }
    }

    /** Unregisters only the handlers for the given event types. */
    public synchronized void unregister(Object subscriber, Class<?>... eventTypes) {
        if (eventTypes.length == 0) {
            unregister(subscriber);
            return;
        }
        List<Class<?>> types = Arrays.asList(eventTypes);
        for (Sub s : subs) {
            if (s.target == subscriber && types.contains(s.method.getParameterTypes()[0])) {
                subs.remove(s);
            }
        }
    }

    public <T> T removeStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.remove(eventType));
    }

    public void post(Object event) {
        // A post from inside a handler is delivered at once and an unhandled event is dropped; the
        // library queues nested posts per thread and posts a NoSubscriberEvent for unhandled ones.
        for (Sub s : subs) {
            if (s.method.getParameterTypes()[0].isInstance(event)) {
                deliver(s, event);
            }
        }
    }

    /** postSticky: keeps the event per class, then posts it */
    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    /** post after delayMillis, from the main thread */
    public void postDelayed(final Object event, long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, delayMillis);
    }

    /** postSticky after delayMillis, from the main thread */
    public void postStickyDelayed(final Object event, long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postSticky(event);
            }
        }, delayMillis);
    }

    private void deliver(final Sub s, final Object event) {
        if (s.mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    invoke(s, event);
                }
            });
        } else {
            invoke(s, event);
        }
    }

    private void invoke(Sub s, Object event) {
        try {
            s.method.invoke(s.target, event);
        } catch (InvocationTargetException e) {
            if (logExceptions) {
                Log.e("EventBus", "Could not dispatch " + event.getClass().getName() + " to " + s.target.getClass().getName(), e.getCause());
            }
            if (!(event instanceof SubscriberExceptionEvent)) {
                post(new SubscriberExceptionEvent(e.getCause()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
