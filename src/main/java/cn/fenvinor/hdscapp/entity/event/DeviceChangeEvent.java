package cn.fenvinor.hdscapp.entity.event;

import com.fenvinor.applibs.entity.Card;

/**
 * Posted when the linked card changes to another card, or to none (a null device).
 */
public class DeviceChangeEvent {
    private final Card device;

    public DeviceChangeEvent(Card device) {
        this.device = device;
    }

    public Card getDevice() {
        return device;
    }
}
