package app.permission;

public class NoOpCallback implements c.f.a.a_2 {
    public NoOpCallback(PermissionDeniedCallback deniedCallback) {

    }

    /**
     * Only the cast runs. Data that is neither null nor a Void throws ClassCastException.
     */
    @Override
    public void a(Object data) {
        Void aVoid = (Void) data;
    }
}
