/*
 * Holds one log row as plain public strings with no behavior; callers set and read fields
 * directly.
 */
package app.message;

/**
 * One row of TBL_LOGS: an API call ("A") or a private log ("P").
 */
public class ApiLog {
    public String date;
    public String time;
    public String logTypeFlag;
    public String api;
    public String param;
    public String result;
    public String privateLog;
}
