/*
 * Builds a month title from the label at the CalendarDay's month index, a space and the year
 * digits. The month value from getMonth() is used directly as the array index.
 */
package dateview.format;

import android.text.SpannableStringBuilder;

import cn.fenvinor.hdscapp.view.dateview.CalendarDay;

/**
 * Format the title of a month on the calendar, using an array of labels
 */
public class LabeledDateFormatter implements DateCellFormatter {

    private final CharSequence[] labels;

    public LabeledDateFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Label array cannot be null");
        }
        // Shorter arrays are rejected, and longer ones are accepted as they are.
        if (labels.length < 12) {
            throw new IllegalArgumentException("Label array is too short");
        }
        this.labels = labels;
    }

    @Override
    public CharSequence format(CalendarDay date) {
        return new SpannableStringBuilder().append(labels[date.getMonth()]).append(" ").append(String.valueOf(date.getYear()));
    }
}
