/*
 * Keeps a shared connection flag and two per-card-type counters in static fields, and every
 * accessor is synchronized on the class so updates from different threads stay consistent. The
 * flag is trusted only for five minutes after the last setConnected call; isConnected clears it
 * once that window has passed.
 */
package app.tick;

import android.os.SystemClock;

import com.fenvinor.applibs.entity.enumeration.CardType;

public class ConnectionState {
    private static boolean connected = false;
    private static long lastActiveTime = 0;
    private static long fullColorCount = 0;
    private static long simpleColorCount = 0;

    public static synchronized void setConnected(boolean state) {
        connected = state;
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void incrementFullColorCount() {
        fullColorCount++;
    }

    public static synchronized void incrementSimpleColorCount() {
        simpleColorCount++;
    }


    public static synchronized long getCount(CardType type) {
        return type == CardType.SIMPLE_COLOR ? simpleColorCount : fullColorCount;
    }

    public static synchronized boolean isConnected() {
        if (connected) {
            // Uses elapsed-realtime, which ignores wall-clock changes; 1000*60*5 = 300000 ms, so a
            // flag set at t=0 still reads true at t=300000 and false from t=300001 until
            // setConnected is called again.
            if (SystemClock.elapsedRealtime() - lastActiveTime > 1000L * 60 * 5) {
                connected = false;
            }
        }
        return connected;
    }

    public static synchronized void addBothCounts() {
        fullColorCount += 10;
        simpleColorCount += 10;
    }
}
