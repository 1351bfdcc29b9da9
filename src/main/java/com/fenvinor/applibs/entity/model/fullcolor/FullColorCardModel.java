/*
 * Adds an LCD-series flag to a full-colour CardModel, read once in the constructor.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import androidx.annotation.NonNull;

import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the full-colour model list; "lcd" (0/1) marks the LCD series.
 */
public class FullColorCardModel extends CardModel {
    private final boolean lcdSerials;

    public FullColorCardModel(@NonNull JSONObject json) throws JSONException {
        super(CardType.FULL_COLOR, json);
        // Only exactly 1 counts as true. A missing key defaults to 0, and 2 or any other value
        // also gives false.
        lcdSerials = json.optInt("lcd", 0) == 1;
    }

    public boolean isLcdSerials() {
        return lcdSerials;
    }
}
