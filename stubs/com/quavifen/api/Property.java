// Stand-in for the waiting-room SDK's connection settings (com.quavifen.api): the service can't be
// had here, so they are only kept; the UI limits are 0 (no limit).
package com.quavifen.api;

public class Property {
    private static final Property DEFAULT = new Property();

    private String protocol;
    private String host;
    private int port;

    public static Property getDefaultInstance() {
        return DEFAULT;
    }

    public synchronized void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public synchronized void setHost(String host) {
        this.host = host;
    }

    public synchronized void setPort(int port) {
        this.port = port;
    }

    /** Longest wait (seconds) the UI shows; 0: no limit. */
    public int getUiWaitTimeLimit() {
        return 0;
    }

    /** Most visitors ahead the UI shows; 0: no limit. */
    public int getUiWaitCountLimit() {
        return 0;
    }

    /** Most visitors behind the UI shows; 0: no limit. */
    public int getUiNextCountLimit() {
        return 0;
    }
}
