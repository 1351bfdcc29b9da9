/*
 * Holds a daily on/off schedule: an enable flag plus open and close times, tied to a Card through
 * TimeSwitchModel. Each constructor hands a card, possibly null, to the superclass.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;

import java.util.Calendar;

/**
 * Daily switch times as the switch screen shows them. The default is off, 08:00 on and 22:00 off.
 */
public class TimeSwitchViewModel extends TimeSwitchModel {
    private final boolean isEnable;
    private final Calendar openTime;
    private final Calendar closeTime;

    public TimeSwitchViewModel() {
        // The default passes a null card, and its two times are built by timeOfDay.
        this(false, null, timeOfDay(8), timeOfDay(22));
    }

    public TimeSwitchViewModel(boolean isEnable, Calendar openTime, Calendar closeTime) {
        this(isEnable, null, openTime, closeTime);
    }

    public TimeSwitchViewModel(boolean isEnable, Card card, Calendar openTime, Calendar closeTime) {
        super(card);
        this.isEnable = isEnable;
        // The Calendar objects are stored as given, not copied, so a caller that later changes one
        // changes this model's time too.
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    private static Calendar timeOfDay(int hour) {
        // Only the hour, minute and second are set, so the date and milliseconds come from the
        // moment of the call.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    public boolean getIsEnable() {
        return isEnable;
    }

    public Calendar getOpenTime() {
        return openTime;
    }

    public Calendar getCloseTime() {
        return closeTime;
    }
}
