package dateview.format;

/** Use an array as the source of day of week names */
public class DayNameArray implements WeekdayNameProvider {

  private final CharSequence[] labels;

  public DayNameArray(CharSequence[] labels) {
    if (labels == null) {
      throw new IllegalArgumentException("Cannot be null");
    }
    if (labels.length != 7) {
      throw new IllegalArgumentException("Array must contain exactly 7 elements");
    }
    this.labels = labels;
  }

  @Override
  public CharSequence nameAt(int weekday) {
    // weekday is 1-based
    final int idx = weekday - 1;
    // Only 1 to 7 map into the array: weekday 1 reads labels[0], and other values throw.
    return labels[idx];
  }
}
