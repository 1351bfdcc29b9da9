/*
 * Keeps one lazily created shared instance with four counters, for retries, errors, sends and
 * timeouts. getInstance creates it on the first call, checking again under the class lock. Each
 * increment method adds one while holding that same lock.
 */
package app.cardconfig;

import java.util.ArrayList;

public final class StatCounter {

    private static StatCounter instance;
    private int retryCount;
    private int errorCount;
    private int sendCount;
    private int timeoutCount;

    private StatCounter() {
        new ArrayList<>();
    }

    public void setMode(int mode) {
    }

    public static StatCounter getInstance() {
        if (instance == null) {
            synchronized (StatCounter.class) {
                if (instance == null) {
                    instance = new StatCounter();
                }
            }
        }
        return instance;
    }

    /**
     * All four counters share the class lock, so increments of different counters also wait for
     * one another.
     */
    public void incrementRetry() {
        synchronized (StatCounter.class) {
            this.retryCount++;
        }
    }

    public void incrementError() {
        synchronized (StatCounter.class) {
            this.errorCount++;
        }
    }

    public void incrementSend() {
        synchronized (StatCounter.class) {
            this.sendCount++;
        }
    }

    public void incrementTimeout() {
        synchronized (StatCounter.class) {
            this.timeoutCount++;
        }
    }
}
