// Stand-in for the waiting-room SDK (com.quavifen.api): its service can't be had here. It keeps a
// small queue in this process: the system property quavifen.waiting says how many visitors are ahead
// when BEGIN is called (unset or 0: nobody, and BEGIN reports at once Success, or the code that the
// system property quavifen.result names, e.g. NotUsed or Block). PASSED_PER_SECOND of
// them go through each second, and each second the wait and result listeners hear ContinueWaiting
// with the numbers, until nobody is ahead (Success) or the visitor stops waiting (Stopped).
package com.quavifen.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Quavifen {

    /** Visitors the queue lets through each second. */
    private static final int PASSED_PER_SECOND = 10;

    /** Receives the outcome and the waiting updates of a BEGIN. */
    public interface Listener {
        void quavifenMessage(Quavifen quavifen, EvnetCode evnetCode);
    }

    /** What a BEGIN ended in (or, for the continue codes, where its wait stands). */
    public enum EvnetCode {
        ContinueInterval(Kind.CONTINUE),
        /** The wait goes on; its numbers (ContinueData) changed. */
        ContinueWaiting(Kind.CONTINUE),
        Success(Kind.SUCCESS),
        NotUsed(Kind.SUCCESS),
        Bypass(Kind.SUCCESS),
        ErrorBypass(Kind.SUCCESS),
        ExpressNumber(Kind.SUCCESS),
        Block(Kind.BLOCKING),
        IpBlock(Kind.BLOCKING),
        ErrorService(Kind.ERROR),
        ErrorSystem(Kind.ERROR),
        /** The visitor stopped waiting (StopContinue). */
        Stopped(Kind.STOP);

        private enum Kind { CONTINUE, SUCCESS, BLOCKING, STOP, ERROR }

        private final Kind kind;

        EvnetCode(Kind kind) {
            this.kind = kind;
        }

        public int value() {
            return ordinal();
        }

        public static EvnetCode toEnum(int value) {
            EvnetCode[] codes = values();
            if (value < 0 || value >= codes.length) {
                throw new IllegalArgumentException("no event code " + value);
            }
            return codes[value];
        }

        public boolean isContinue() {
            return kind == Kind.CONTINUE;
        }

        public boolean isSuccess() {
            return kind == Kind.SUCCESS;
        }

        public boolean isBlocking() {
            return kind == Kind.BLOCKING;
        }

        /** The visitor gave up waiting. */
        public boolean isStop() {
            return kind == Kind.STOP;
        }
    }

    /** The service's answer to a BEGIN. */
    public static final class Response {
        private final int code;

        Response(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Seconds the entry stays valid: no limit to report. */
        public int getTTL() {
            return 0;
        }

        /** Entries let through per second. */
        public double getTPS() {
            return PASSED_PER_SECOND;
        }
    }

    private static Quavifen current;
    /** The entries still waiting, in the order they began. */
    private static final List<Quavifen> queue = new ArrayList<Quavifen>();

    private final Property property;
    private final ContinueData continueData = new ContinueData();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener waitListener;
    private Listener listener;
    private int aheadAtBegin;
    private int ahead;
    private int notices;
    private Response response;
    private boolean ended;

    private final Runnable nextSecond = new Runnable() {
        @Override
        public void run() {
            if (isEnded()) {
                return;
            }
            ahead = Math.max(0, ahead - PASSED_PER_SECOND);
            if (ahead == 0) {
                leaveQueue();
                report(listener, EvnetCode.Success);
                return;
            }
            continueData.update(ahead, behind(), aheadAtBegin, PASSED_PER_SECOND, ++notices);
            report(waitListener, EvnetCode.ContinueWaiting);
            report(listener, EvnetCode.ContinueWaiting);
            handler.postDelayed(this, 1000);
        }
    };

    private Quavifen(Property property) {
        this.property = property;
    }

    /**
     * Asks for entry to a service's action. With visitors ahead (quavifen.waiting), waitListener and
     * listener hear how the wait goes each second and listener its end; with nobody ahead, listener
     * hears Success (or the code quavifen.result names) at once. Reports come on the main thread.
     */
    public static void BEGIN(String serviceId, String actionId, Listener waitListener, final Listener listener) {
        final Quavifen quavifen = new Quavifen(Property.getDefaultInstance());
        synchronized (Quavifen.class) {
            current = quavifen;
        }
        if (listener == null) {
            return;
        }
        quavifen.waitListener = waitListener;
        quavifen.listener = listener;
        quavifen.aheadAtBegin = Integer.getInteger("quavifen.waiting", 0);
        quavifen.ahead = quavifen.aheadAtBegin;
        if (quavifen.ahead > 0) {
            synchronized (Quavifen.class) {
                queue.add(quavifen);
            }
            quavifen.handler.postDelayed(quavifen.nextSecond, 1000);
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (quavifen.isEnded()) {
                    return;
                }
                quavifen.report(listener, EvnetCode.valueOf(System.getProperty("quavifen.result", "Success")));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            quavifen.handler.post(report);
        }
    }

    /** Ends the current entry (gives the place back); a report not yet made is not made. */
    public static void END() {
        Quavifen ending;
        synchronized (Quavifen.class) {
            ending = current;
            current = null;
        }
        if (ending != null) {
            ending.end();
        }
    }

    /** Stops waiting: the entry leaves the queue and listener hears Stopped. */
    public void StopContinue() {
        if (isEnded()) {
            return;
        }
        end();
        synchronized (Quavifen.class) {
            if (current == this) {
                current = null;
            }
        }
        report(listener, EvnetCode.Stopped);
    }

    public Response getResponse() {
        return response;
    }

    public ContinueData getContinueData() {
        return continueData;
    }

    public Property getProperty() {
        return property;
    }

    private void report(Listener to, EvnetCode code) {
        response = new Response(code.value());
        if (to != null) {
            to.quavifenMessage(this, code);
        }
    }

    /** Entries that began after this one and still wait. */
    private int behind() {
        synchronized (Quavifen.class) {
            return queue.size() - 1 - queue.indexOf(this);
        }
    }

    private void leaveQueue() {
        synchronized (Quavifen.class) {
            queue.remove(this);
        }
    }

    private void end() {
        synchronized (this) {
            ended = true;
        }
        handler.removeCallbacks(nextSecond);
        leaveQueue();
    }

    private synchronized boolean isEnded() {
        return ended;
    }
}
