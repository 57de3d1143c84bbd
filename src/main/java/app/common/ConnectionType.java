/*
 * Lists the network connection states the app tells apart, UNKNOWHOST included.
 */
package app.common;

/**	네트워크 연결 상태 종류
 */
public enum ConnectionType {
    NOT_CONNECTED
    , IS_ROAMING
    , IS_WIFI
    , IS_MOBILE
    , UNKNOWHOST
    ;
}
