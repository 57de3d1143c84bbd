// Stand-in for the waiting-room SDK's wait state (com.quavifen.api): where a visitor's wait in the
// stand-in queue (Quavifen) stands at its latest update.
package com.quavifen.api;

public class ContinueData {
    private long waitTimeSecond;
    private double waitPercent = 100;
    private int waitCount;
    private int nextCount;
    private int notices;

    ContinueData() {
    }

    synchronized void update(int ahead, int behind, int aheadAtBegin, int passedPerSecond, int notices) {
        this.waitCount = ahead;
        this.nextCount = behind;
        this.waitTimeSecond = (ahead + passedPerSecond - 1) / passedPerSecond;
        this.waitPercent = aheadAtBegin == 0 ? 100 : 100.0 * (aheadAtBegin - ahead) / aheadAtBegin;
        this.notices = notices;
    }

    public synchronized long getCurrentWaitTimeSecond() {
        return waitTimeSecond;
    }

    public synchronized double getCurrentWaitPercent() {
        return waitPercent;
    }

    /** Visitors ahead. */
    public synchronized int getCurrentWaitCount() {
        return waitCount;
    }

    /** Visitors behind. */
    public synchronized int getCurrentNextCount() {
        return nextCount;
    }

    /** How many waiting updates have been sent (from 1). */
    public synchronized int getAcountNotice() {
        return notices;
    }

    /** How many times the wait was updated: once a second, with each notice. */
    public synchronized int getUpdateAcount() {
        return notices;
    }
}
