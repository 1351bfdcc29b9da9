package com.fenvinor.applibs.entity.model;

import com.fenvinor.applibs.entity.Card;

/**
 * A daily screen on/off setting for one card.
 */
public class TimeSwitchModel {
    private final Card card;

    public TimeSwitchModel(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return card;
    }
}
