// Stand-in for the waiting-room SDK's wait state (com.quavifen.api): there is no queue here, so
// nobody is ever ahead or behind and the wait is always over.
package com.quavifen.api;

public class ContinueData {

    ContinueData() {
    }

    public long getCurrentWaitTimeSecond() {
        return 0;
    }

    public double getCurrentWaitPercent() {
        return 100;
    }

    /** Visitors ahead. */
    public int getCurrentWaitCount() {
        return 0;
    }

    /** Visitors behind. */
    public int getCurrentNextCount() {
        return 0;
    }

    /** How many waiting updates have been sent. */
    public int getAcountNotice() {
        return 0;
    }

    public int getUpdateAcount() {
        return 0;
    }
}
