// Stand-in for the waiting-room SDK's page settings (com.quavifen.api): the service can't be had
// here, so the URL is only kept.
package com.quavifen.api;

public class LoadProperty {
    private static final LoadProperty GLOBAL = new LoadProperty();

    private String url;

    public static LoadProperty getGlobalInstance() {
        return GLOBAL;
    }

    public synchronized void setUrl(String url) {
        this.url = url;
    }
}
