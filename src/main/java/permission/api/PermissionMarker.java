package permission.api;

/**
 * Empty marker interface.
 */
public interface PermissionMarker {
}
