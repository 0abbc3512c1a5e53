// Stands in for the obfuscated EventBus fork's second name: the same default bus as EventBus.a().
package de.greenrobot.event;

public class d extends EventBus {
    d() {
    }

    public static d a() {
        return (d) EventBus.a();
    }

    /** Whether exceptions thrown by handlers are logged. */
    public static void a(boolean logExceptions) {
        EventBus.logExceptions = logExceptions;
    }
}
