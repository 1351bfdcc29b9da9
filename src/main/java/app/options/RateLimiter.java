/*
 * Reports whether user actions come too fast, using timestamps from SystemClock.elapsedRealtime.
 * Both checks record the call time in the shared lastTime.
 */
package app.options;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;

public class RateLimiter {
    private long lastTime;
    private List<Long> timestamps = new LinkedList<>();

    /**
     * True when less than limit ms have passed since the previous call to either method. The first
     * call compares against 0.
     */
    public boolean isRapidRepeat(int limit) {
        long t = SystemClock.elapsedRealtime();
        boolean rapid = (t - lastTime) < limit;
        lastTime = t;
        return rapid;
    }

    /**
     * True when the last n calls, this one included, all fall within limit ms. Calls at 0, 400 and
     * 900 with n = 3 and limit = 1000 give 900 < 1000, so the result is true. Only 16 times are
     * kept, so an n above 16 never returns true.
     */
    public boolean isTooFrequent(int n, int limit) {
        long t = SystemClock.elapsedRealtime();
        timestamps.add(t);
        while (timestamps.size() > 16) {
            timestamps.remove(0);
        }
        int i = timestamps.size() - n;
        boolean frequently = i >= 0 && (t - timestamps.get(i)) < limit;
        lastTime = t;
        return frequently;
    }
}
