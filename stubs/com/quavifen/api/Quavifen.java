// Stand-in for the waiting-room SDK (com.quavifen.api): its service can't be had here. There is no
// queue, so BEGIN lets every visitor through at once and reports Success to its listener.
package com.quavifen.api;

import android.os.Handler;
import android.os.Looper;

public class Quavifen {

    /** Receives the outcome (and, with a real queue, the waiting updates) of a BEGIN. */
    public interface Listener {
        void quavifenMessage(Quavifen quavifen, EvnetCode evnetCode);
    }

    /** What a BEGIN ended in (or, for the continue codes, where its wait stands). */
    public enum EvnetCode {
        ContinueInterval(Kind.CONTINUE),
        Success(Kind.SUCCESS),
        NotUsed(Kind.SUCCESS),
        Bypass(Kind.SUCCESS),
        ErrorBypass(Kind.SUCCESS),
        ExpressNumber(Kind.SUCCESS),
        Block(Kind.BLOCKING),
        IpBlock(Kind.BLOCKING),
        ErrorService(Kind.ERROR),
        ErrorSystem(Kind.ERROR);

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

        /** The visitor gave up waiting; with no queue nobody waits, so no code here is a stop. */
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

        /** Seconds the entry stays valid: no queue, no limit to report. */
        public int getTTL() {
            return 0;
        }

        /** Entries let through per second: no queue, nothing measured. */
        public double getTPS() {
            return 0;
        }
    }

    private static Quavifen current;

    private final Property property;
    private final ContinueData continueData = new ContinueData();
    private Response response;
    private boolean ended;

    private Quavifen(Property property) {
        this.property = property;
    }

    /**
     * Asks for entry to a service's action. waitListener would be told how a wait goes; there is none,
     * so only listener hears from it: Success, on the main thread (right away when called there).
     */
    public static void BEGIN(String serviceId, String actionId, Listener waitListener, final Listener listener) {
        final Quavifen quavifen = new Quavifen(Property.getDefaultInstance());
        synchronized (Quavifen.class) {
            current = quavifen;
        }
        if (listener == null) {
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (quavifen.isEnded()) {
                    return;
                }
                quavifen.response = new Response(EvnetCode.Success.value());
                listener.quavifenMessage(quavifen, EvnetCode.Success);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            new Handler(Looper.getMainLooper()).post(report);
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

    /** Stops waiting; there is no wait, so this only ends this entry. */
    public void StopContinue() {
        end();
        synchronized (Quavifen.class) {
            if (current == this) {
                current = null;
            }
        }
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

    private synchronized void end() {
        ended = true;
    }

    private synchronized boolean isEnded() {
        return ended;
    }
}
