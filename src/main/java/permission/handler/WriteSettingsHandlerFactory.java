/*
 * Gives PermissionRequester, on API 23 and above, a handler that checks write-settings access and
 * requests it when it is missing.
 */
package permission.handler;

import permission.context.PermissionContext;
import permission.request.PermissionRequester;

public class WriteSettingsHandlerFactory implements PermissionRequester.HandlerFactory {

    @Override
    public PermissionHandler createHandler(PermissionContext context) {
        return new WriteSettingsHandler(context);
    }
}
