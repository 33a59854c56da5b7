package prirelor.gmmp.events;

import a.a.a.EventBus;

/**
 * Carries no data; the type alone is the signal.
 */
public class QueueNotifier {
    public static void post() {
        EventBus.a().d(new QueueNotifier());
    }
}
