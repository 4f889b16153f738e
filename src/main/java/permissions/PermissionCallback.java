package permissions;

/** A parked action that waits for a runtime permission. */
public interface PermissionCallback {
    /** Asks the system for the permission (again, after the rationale was shown). */
    void requestPermission();

    /** Runs the parked action. */
    void onPermissionGranted();

    void cancel();
}
