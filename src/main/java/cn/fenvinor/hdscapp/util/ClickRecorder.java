/*
 * Rate-limits repeated user actions by timing each call with the elapsed-realtime clock: one check
 * compares with the previous call, the other with the call `times` calls back in a rolling history
 * of the last 16 timestamps.
 */
package cn.fenvinor.hdscapp.util;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;

public class ClickRecorder {
    private long mLastClick;
    private List<Long> mTimeLine = new LinkedList<>();

    public void reset() {
        mLastClick = 0;
        mTimeLine.clear();
    }

    public boolean isTooFast(int offsetTime) {
        long now = SystemClock.elapsedRealtime();
        boolean isFast = (now - mLastClick) < offsetTime;
        mLastClick = now;
        return isFast;
    }

    public boolean isTooManyTimes(int times, int offsetTime) {
        long now = SystemClock.elapsedRealtime();
        boolean isFast = false;
        mTimeLine.add(now);
        // The history is capped at 16, so `times` above 16 never yields true, and `times` of 0
        // makes get(size) throw.
        while (mTimeLine.size() > 16) {
            mTimeLine.remove(0);
        }
        int last = mTimeLine.size() - times;
        if (last >= 0) {
            isFast = now - mTimeLine.get(last) < offsetTime;
        }
        mLastClick = now;
        return isFast;
    }
}
