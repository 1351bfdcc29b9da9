package cn.fenvinor.hdscapp.entity.event;

import com.fenvinor.applibs.entity.Card;

/**
 * Posted when the linked card reports again, with its current name, size and version.
 */
public class DeviceUpdateEvent {
    private final Card device;

    public DeviceUpdateEvent(Card device) {
        this.device = device;
    }

    public Card getDevice() {
        return device;
    }
}
