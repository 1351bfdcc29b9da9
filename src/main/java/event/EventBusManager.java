package event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus: screens, dialogs and background managers post and subscribe here.
 */
public class EventBusManager {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
