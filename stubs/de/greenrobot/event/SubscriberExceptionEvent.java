// Stands in for the EventBus fork's event posted when a handler throws.
package de.greenrobot.event;

public class SubscriberExceptionEvent {
    public final Throwable throwable;

    public SubscriberExceptionEvent(Throwable throwable) {
        this.throwable = throwable;
    }
}
