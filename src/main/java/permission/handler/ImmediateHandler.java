package permission.handler;

import permission.context.PermissionContext;

/**
 * Chosen below API 23, where start() reports through the granted callback straight away.
 */
public class ImmediateHandler extends BaseHandler {

    public ImmediateHandler(PermissionContext permissionContext) {
        super(permissionContext);
    }

    @Override
    public void start() {
        invokeGrantedCallback();
    }
}
