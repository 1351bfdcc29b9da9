/*
 * Tracks one process-wide busy flag behind the class lock; isSocketBusy reports it and clears it
 * once it has aged out.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.SystemClock;

public class SingleColorSocket {

    private static final String TAG = "SingleColorSocket";

    private static boolean sBusy;
    private static long sBusyStartTime;

    public static synchronized void setSocketBusy(boolean busy) {
        sBusy = busy;
        // The time is recorded on every call, clearing included, on the monotonic elapsed clock,
        // so changes to the wall clock do not move the expiry.
        sBusyStartTime = SystemClock.elapsedRealtime();
    }

    public static synchronized boolean isSocketBusy() {
        if (sBusy) {
            long elapsedTime = SystemClock.elapsedRealtime() - sBusyStartTime;
            if (elapsedTime > 3 * 60 * 1000) { // the busy flag expires after three minutes
                sBusy = false;
            } else {
                return true;
            }
        }
        return false;
    }

}
