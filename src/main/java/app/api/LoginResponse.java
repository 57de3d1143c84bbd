/*
 * Plain holder with two public fields; nothing here fills or checks them.
 */
package app.api;

/**
 * What the page's login(json) hands over: the shop's user id and its login token.
 */
public class LoginResponse {
    public String userId;
    public String loginToken;
}
