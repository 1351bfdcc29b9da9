/*
 * Registers and unregisters subscribers on the default EventBusManager. Checking registration
 * first makes repeated calls do nothing, and any exception is printed rather than propagated.
 */
package app.options;

import event.EventBusManager;

public final class EventBusHelper {
    public static void register(Object subscriber) {
        try {
            if (!EventBusManager.getDefault().isRegistered(subscriber)) {
                EventBusManager.getDefault().register(subscriber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An object that was never registered is left alone instead of being passed to unregister.
     */
    public static void unregister(Object subscriber) {
        try {
            if (EventBusManager.getDefault().isRegistered(subscriber)) {
                EventBusManager.getDefault().unregister(subscriber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
