/*
 * Gives PermissionRequester a handler that reports granted as soon as it starts, without checking
 * anything.
 */
package permission.handler;

import permission.context.PermissionContext;
import permission.request.PermissionRequester;

public class ImmediateHandlerFactory implements PermissionRequester.HandlerFactory {

    @Override
    public PermissionHandler createHandler(PermissionContext context) {
        return new ImmediateHandler(context);
    }
}
