/*
 * One public field that stays null until set; nothing is parsed or checked here.
 */
package app.api.model;

/**
 * getAppVer's data: the app version the server currently offers.
 */
public class AppVersionData {
    public String version;
}
