/*
 * Implementations begin their permission flow in start and report the outcome through their own
 * callbacks.
 */
package permission.handler;

public interface PermissionHandler {

    void start();
}
