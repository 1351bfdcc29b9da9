/*
 * Immutable brightness model for a single-colour card. Both constructors end in the four-argument
 * one, which hands the card to BrightModel and stores the type, percent and item list as given.
 * The list is kept by reference, so changes the caller makes to it later show through
 * getViewModels.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.BrightModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Brightness of a single-colour card: a type, a default percent and three timed levels. A model
 * built from one percent sets that level by default with the timed levels off.
 */
public class BrightSettingsViewModel extends BrightModel {

    /**
     * One timed brightness level.
     */
    public static class BrightItemViewModel {
        private final boolean isEnable;
        private final int percent;
        private final Date time;

        public BrightItemViewModel(boolean isEnable, int percent, Date time) {
            this.isEnable = isEnable;
            this.percent = percent;
            this.time = time;
        }

        public boolean getIsEnable() {
            return isEnable;
        }

        public int getPercent() {
            return percent;
        }

        public Date getTime() {
            return time;
        }
    }

    private final BrightType type;
    private final int percent;
    private final List<BrightItemViewModel> viewModels;

    public BrightSettingsViewModel(Card card, int percent) {
        // The one-percent form always uses type Default and fills the list through defaultItems.
        this(card, BrightType.Default, percent, defaultItems(percent));
    }

    public BrightSettingsViewModel(Card card, BrightType type, int percent, List<BrightItemViewModel> viewModels) {
        super(card);
        this.type = type;
        this.percent = percent;
        this.viewModels = viewModels;
    }

    /**
     * Returns three disabled items, each carrying the given percent and today's date at 00:00:00.
     * Milliseconds are not cleared, so they keep whatever getInstance read. For example, percent
     * 60 gives three items of (false, 60, today 00:00:00). A new Calendar is made in each pass, so
     * every item holds its own Date.
     */
    private static List<BrightItemViewModel> defaultItems(int percent) {
        List<BrightItemViewModel> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 0);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            items.add(new BrightItemViewModel(false, percent, time.getTime()));
        }
        return items;
    }

    public BrightType getType() {
        return type;
    }

    public int getPercent() {
        return percent;
    }

    public List<BrightItemViewModel> getViewModels() {
        return viewModels;
    }
}
