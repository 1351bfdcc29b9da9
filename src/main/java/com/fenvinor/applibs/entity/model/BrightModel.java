package com.fenvinor.applibs.entity.model;

import com.fenvinor.applibs.entity.Card;

/**
 * A brightness setting for one card.
 */
public class BrightModel {

    /**
     * The ordinal is the mode byte the card takes: 0 default, 1 automatic, 2 by time period.
     */
    public enum BrightType {
        Default,
        Auto,
        ByTimePeriod
    }

    private final Card card;

    public BrightModel(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return card;
    }
}
