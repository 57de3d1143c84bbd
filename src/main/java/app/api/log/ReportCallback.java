package app.api.log;

import app.api2.ApiClient;

import c.c.a.a.d.l.r;

import org.json.JSONObject;

/**
 * Handles the collectLog.m response: on "000" the day's logs count as sent ("yesterday" becomes
 * today), then the response always goes on to the wrapped callback, which may be null.
 */
public class ReportCallback implements ApiClient.ResponseCallback {
    public final LogReporter reporter;
    public final ApiClient.ResponseCallback callback;

    public ReportCallback(LogReporter reporter, ApiClient.ResponseCallback callback) {
        this.reporter = reporter;
        this.callback = callback;
    }

    @Override
    public void onResult(String resultCode, JSONObject json) {
        if ("000".equals(resultCode)) {
            r.a(reporter.context, "yesterday", r.d());
        }

        if (callback != null) {
            callback.onResult(resultCode, json);
        }
    }
}
