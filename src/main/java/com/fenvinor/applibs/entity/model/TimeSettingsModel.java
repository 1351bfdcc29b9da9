/*
 * Immutable pair of a card and the Calendar to set on it. Both references are final, but the
 * Calendar object itself stays mutable.
 */
package com.fenvinor.applibs.entity.model;

import com.fenvinor.applibs.entity.Card;

import java.util.Calendar;

/**
 * The time to set on one card.
 */
public class TimeSettingsModel {
    private final Card card;
    private final Calendar date;

    public TimeSettingsModel(Card card, Calendar date) {
        this.card = card;
        this.date = date;
    }

    public Card getCard() {
        return card;
    }

    public Calendar getDate() {
        return date;
    }
}
