/*
 * Runs six actions on MainActivity (share frame, open camera, show main gallery, each in a plain
 * and a Compat form) only once the storage permissions they need are held. Each request method
 * checks its permission array: if every permission is held it calls the action at once, otherwise
 * it stores a callback in that action's static pending field and either hands the callback to the
 * activity's explanation UI or asks the system directly with the action's own request code. The
 * activity is expected to pass its permission results to dispatchPermissionResult, which matches
 * the code, runs the stored callback only on a grant and then clears that field. Each callback
 * holds the activity through a weak reference and can either repeat the system request or perform
 * the action.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.bramerel.ui.activity.MainActivity;

import java.lang.ref.WeakReference;

import permissions.PermissionCallback;
import permissions.PermissionUtils;

/**
 * Helper quản lý quyền truy cập bộ nhớ:
 * - Nếu đã có quyền thì gọi trực tiếp hành động tương ứng trên MainActivity.
 * - Nếu chưa có, lưu yêu cầu đang chờ rồi hiển thị giải thích hoặc yêu cầu quyền.
 * - Gọi lại yêu cầu đang chờ khi quyền được cấp.
 */
public final class PermissionHelper {

    /**
     * Each action has its own code from 2 to 7, and dispatchPermissionResult switches on these
     * values, so they must stay distinct from each other and from any other permission request
     * codes the activity handles.
     */
    private static final int REQUEST_SHARE_FRAME = 2;

    private static final int REQUEST_SHARE_FRAME_COMPAT = 3;

    private static final int REQUEST_MAIN_GALLERY = 4;

    private static final int REQUEST_MAIN_GALLERY_COMPAT = 5;

    private static final int REQUEST_OPEN_CAMERA = 6;

    private static final int REQUEST_OPEN_CAMERA_COMPAT = 7;

    /**
     * One pending slot per action, shared by the whole process. A second request for the same
     * action before its result arrives replaces the first callback, so only the latest arguments
     * are replayed when permission is granted.
     */
    public static PermissionCallback pendingShareFrame;
    public static PermissionCallback pendingShareFrameCompat;
    public static PermissionCallback pendingMainGallery;
    public static PermissionCallback pendingMainGalleryCompat;
    public static PermissionCallback pendingOpenCamera;
    public static PermissionCallback pendingOpenCameraCompat;

    /**
     * The plain variants ask for read and write storage, the Compat variants only for read. The
     * getters below return these same array instances, which the callbacks use when they repeat a
     * request.
     */
    public static final String[] SHARE_FRAME_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] SHARE_FRAME_COMPAT_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] MAIN_GALLERY_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] MAIN_GALLERY_COMPAT_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] OPEN_CAMERA_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] OPEN_CAMERA_COMPAT_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Yêu cầu quyền đọc/ghi bộ nhớ trước khi gọi shareFrame.
     */
    public static void requestShareFrame(MainActivity activity, int requestCode, Activity sourceActivity) {
        // requestCode here is the caller's own code, passed unchanged to shareFrame; the system
        // permission request always uses REQUEST_SHARE_FRAME instead.
        String[] perms = SHARE_FRAME_PERMISSIONS;
        if (PermissionUtils.hasPermissions(activity, perms)) {
            // Đã có quyền thì gọi trực tiếp
            activity.shareFrame(requestCode, sourceActivity);
        } else {
            // The callback is stored before either branch below, so it is already in place when
            // the explanation UI or the system result reaches back to it.
            pendingShareFrame = new ShareFrameRequest(activity, requestCode, sourceActivity);
            // When a rationale is due, no system dialog opens here; the activity receives the
            // callback and can later call its requestPermission, which uses the same request code,
            // so dispatch still finds pendingShareFrame.
            if (PermissionUtils.shouldShowRationale(activity, perms)) {
                // Nếu cần giải thích quyền, gọi UI giải thích trước
                activity.requestPermissionEducationCompat(pendingShareFrame);
            } else {
                // Gọi yêu cầu quyền trực tiếp
                ActivityCompat.requestPermissions(activity, perms, REQUEST_SHARE_FRAME);
            }
        }
    }

    /**
     * Yêu cầu quyền đọc bộ nhớ trước khi gọi shareFrameCompat.
     */
    public static void requestShareFrameCompat(MainActivity activity, int requestCode, Activity sourceActivity) {
        String[] perms = SHARE_FRAME_COMPAT_PERMISSIONS;
        if (PermissionUtils.hasPermissions(activity, perms)) {
            activity.shareFrameCompat(requestCode, sourceActivity);
        } else {
            pendingShareFrameCompat = new ShareFrameCompatRequest(activity, requestCode, sourceActivity);
            if (PermissionUtils.shouldShowRationale(activity, perms)) {
                // The read-only Compat requests route their explanation through
                // requestPermissionEducation, while the read and write requests use
                // requestPermissionEducationCompat.
                activity.requestPermissionEducation(pendingShareFrameCompat);
            } else {
                ActivityCompat.requestPermissions(activity, perms, REQUEST_SHARE_FRAME_COMPAT);
            }
        }
    }

    /**
     * Yêu cầu quyền đọc bộ nhớ trước khi gọi openCameraCompat.
     */
    public static void requestOpenCameraCompat(MainActivity activity, int requestCode, Activity sourceActivity) {
        // Same flow as requestShareFrameCompat, but the granted action is openCameraCompat and the
        // pending slot is pendingOpenCameraCompat.
        String[] perms = OPEN_CAMERA_COMPAT_PERMISSIONS;
        if (PermissionUtils.hasPermissions(activity, perms)) {
            activity.openCameraCompat(requestCode, sourceActivity);
        } else {
            pendingOpenCameraCompat = new OpenCameraCompatRequest(activity, requestCode, sourceActivity);
            if (PermissionUtils.shouldShowRationale(activity, perms)) {
                activity.requestPermissionEducation(pendingOpenCameraCompat);
            } else {
                ActivityCompat.requestPermissions(activity, perms, REQUEST_OPEN_CAMERA_COMPAT);
            }
        }
    }

    /**
     * Yêu cầu quyền đọc/ghi bộ nhớ trước khi gọi openCamera.
     */
    public static void requestOpenCamera(MainActivity activity, int requestCode, Activity sourceActivity) {
        // Read and write check; the explanation path goes through requestPermissionEducationCompat
        // with pendingOpenCamera.
        String[] perms = OPEN_CAMERA_PERMISSIONS;
        if (PermissionUtils.hasPermissions(activity, perms)) {
            activity.openCamera(requestCode, sourceActivity);
        } else {
            pendingOpenCamera = new OpenCameraRequest(activity, requestCode, sourceActivity);
            if (PermissionUtils.shouldShowRationale(activity, perms)) {
                activity.requestPermissionEducationCompat(pendingOpenCamera);
            } else {
                ActivityCompat.requestPermissions(activity, perms, REQUEST_OPEN_CAMERA);
            }
        }
    }

    /**
     * Yêu cầu quyền đọc bộ nhớ trước khi gọi showMainGalleryCompat.
     */
    public static void requestMainGalleryCompat(MainActivity activity, boolean showTopBar, boolean showBottomBar, boolean showFilter) {
        // The three flags are kept in the callback so the gallery opens with the same bar and
        // filter settings after a delayed grant.
        String[] perms = MAIN_GALLERY_COMPAT_PERMISSIONS;
        if (PermissionUtils.hasPermissions(activity, perms)) {
            activity.showMainGalleryCompat(showTopBar, showBottomBar, showFilter);
        } else {
            pendingMainGalleryCompat = new MainGalleryCompatRequest(activity, showTopBar, showBottomBar, showFilter);
            if (PermissionUtils.shouldShowRationale(activity, perms)) {
                activity.requestPermissionEducation(pendingMainGalleryCompat);
            } else {
                ActivityCompat.requestPermissions(activity, perms, REQUEST_MAIN_GALLERY_COMPAT);
            }
        }
    }

    /**
     * Yêu cầu quyền đọc/ghi bộ nhớ trước khi gọi showMainGallery.
     */
    public static void requestMainGallery(MainActivity activity, boolean showTopBar, boolean showBottomBar, boolean showFilter) {
        // Same flow as requestMainGalleryCompat but needs write permission too and uses
        // REQUEST_MAIN_GALLERY.
        String[] perms = MAIN_GALLERY_PERMISSIONS;
        if (PermissionUtils.hasPermissions(activity, perms)) {
            activity.showMainGallery(showTopBar, showBottomBar, showFilter);
        } else {
            pendingMainGallery = new MainGalleryRequest(activity, showTopBar, showBottomBar, showFilter);
            if (PermissionUtils.shouldShowRationale(activity, perms)) {
                activity.requestPermissionEducationCompat(pendingMainGallery);
            } else {
                ActivityCompat.requestPermissions(activity, perms, REQUEST_MAIN_GALLERY);
            }
        }
    }

    /**
     * Phân phát kết quả yêu cầu quyền cho yêu cầu đang chờ dựa theo requestCode.
     *
     * @param mainActivity       Activity hiện tại
     * @param requestCode        Mã request trả về từ onRequestPermissionsResult
     * @param grantResults       Mảng kết quả cho các quyền đã yêu cầu
     */
    public static void dispatchPermissionResult(
            MainActivity mainActivity,
            int requestCode,
            int[] grantResults
    ) {
        // Every case follows one pattern: run the stored callback only when the results report a
        // grant, then clear the slot whatever the outcome.
        switch (requestCode) {
            case REQUEST_SHARE_FRAME:
                // Whether the grant counts is decided by PermissionUtils.isPermissionGranted over
                // the whole results array; the callback then performs the action without checking
                // permissions again.
                if (PermissionUtils.isPermissionGranted(grantResults)) {
                    if (pendingShareFrame != null) {
                        pendingShareFrame.onPermissionGranted();
                    }
                }
                // Cleared on denial as well, so a refused request is dropped and the user must
                // start the action again.
                pendingShareFrame = null;
                break;

            case REQUEST_SHARE_FRAME_COMPAT:
                if (PermissionUtils.isPermissionGranted(grantResults)) {
                    if (pendingShareFrameCompat != null) {
                        pendingShareFrameCompat.onPermissionGranted();
                    }
                }
                pendingShareFrameCompat = null;
                break;

            case REQUEST_MAIN_GALLERY:
                if (PermissionUtils.isPermissionGranted(grantResults)) {
                    if (pendingMainGallery != null) {
                        pendingMainGallery.onPermissionGranted();
                    }
                }
                pendingMainGallery = null;
                break;

            case REQUEST_MAIN_GALLERY_COMPAT:
                if (PermissionUtils.isPermissionGranted(grantResults)) {
                    if (pendingMainGalleryCompat != null) {
                        pendingMainGalleryCompat.onPermissionGranted();
                    }
                }
                pendingMainGalleryCompat = null;
                break;

            case REQUEST_OPEN_CAMERA:
                if (PermissionUtils.isPermissionGranted(grantResults)) {
                    if (pendingOpenCamera != null) {
                        pendingOpenCamera.onPermissionGranted();
                    }
                }
                pendingOpenCamera = null;
                break;

            case REQUEST_OPEN_CAMERA_COMPAT:
                if (PermissionUtils.isPermissionGranted(grantResults)) {
                    if (pendingOpenCameraCompat != null) {
                        pendingOpenCameraCompat.onPermissionGranted();
                    }
                }
                pendingOpenCameraCompat = null;
                break;

            // Codes not listed here leave every pending slot untouched.
            default:
                break;
        }
    }

    // --- Getter trả về mảng permission cần thiết -------------------------

    public static String[] openCameraPermissions() { return OPEN_CAMERA_PERMISSIONS; }

    public static String[] openCameraCompatPermissions() { return OPEN_CAMERA_COMPAT_PERMISSIONS; }

    public static String[] mainGalleryPermissions() { return MAIN_GALLERY_PERMISSIONS; }

    public static String[] mainGalleryCompatPermissions() { return MAIN_GALLERY_COMPAT_PERMISSIONS; }

    public static String[] shareFramePermissions() { return SHARE_FRAME_PERMISSIONS; }

    public static String[] shareFrameCompatPermissions() { return SHARE_FRAME_COMPAT_PERMISSIONS; }

    /**
     * Holds the activity weakly, so a waiting request does not keep a destroyed activity
     * reachable; if the activity is gone, both requestPermission and onPermissionGranted return
     * without doing anything.
     */
    public static final class MainGalleryRequest implements PermissionCallback {
        public final WeakReference<MainActivity> activityRef;
        public final boolean showTopBar;
        public final boolean showBottomBar;
        public final boolean showFilter;

        /**
         * first, second and third become showTopBar, showBottomBar and showFilter in that order,
         * matching the argument order of showMainGallery.
         */
        public MainGalleryRequest(MainActivity activity, boolean first, boolean second, boolean third) {
            this.activityRef = new WeakReference<>(activity);
            this.showTopBar = first;
            this.showBottomBar = second;
            this.showFilter = third;
        }

        /**
         * Cancelling does not clear pendingMainGallery; the slot is only reset by a dispatch for
         * REQUEST_MAIN_GALLERY or replaced by a new request.
         */
        @Override public void cancel() {
            // Không làm gì khi bị hủy
        }

        /**
         * Reuses REQUEST_MAIN_GALLERY so the system result comes back through the same dispatch
         * case that holds this object.
         */
        @Override public void requestPermission() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            ActivityCompat.requestPermissions(
                    act,
                    PermissionHelper.mainGalleryPermissions(),
                    REQUEST_MAIN_GALLERY
            );
        }

        /**
         * Called by dispatchPermissionResult after a grant.
         */
        @Override public void onPermissionGranted() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            // Khi quyền được cấp mới gọi showMainGallery
            act.showMainGallery(showTopBar, showBottomBar, showFilter);
        }
    }

    /**
     * Mirrors MainGalleryRequest with the read-only array, REQUEST_MAIN_GALLERY_COMPAT and
     * showMainGalleryCompat.
     */
    public static final class MainGalleryCompatRequest implements PermissionCallback {
        public final WeakReference<MainActivity> activityRef;
        public final boolean showTopBar;
        public final boolean showBottomBar;
        public final boolean showFilter;

        public MainGalleryCompatRequest(MainActivity activity, boolean first, boolean second, boolean third) {
            this.activityRef = new WeakReference<>(activity);
            this.showTopBar = first;
            this.showBottomBar = second;
            this.showFilter = third;
        }

        @Override public void cancel() {
            // Không làm gì khi bị hủy
        }

        @Override public void requestPermission() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            ActivityCompat.requestPermissions(
                    act,
                    PermissionHelper.mainGalleryCompatPermissions(),
                    REQUEST_MAIN_GALLERY_COMPAT
            );
        }

        @Override public void onPermissionGranted() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            // Khi đã được cấp quyền, gọi showMainGalleryCompat
            act.showMainGalleryCompat(showTopBar, showBottomBar, showFilter);
        }
    }

    /**
     * The main activity is held weakly, while sourceActivity is held by a plain field and passed
     * straight through to shareFrame.
     */
    public static final class ShareFrameRequest implements PermissionCallback {
        public final WeakReference<MainActivity> activityRef;
        public final int requestCode;
        public final Activity sourceActivity;

        /**
         * i is the caller's request code forwarded to shareFrame, not the permission request code.
         */
        public ShareFrameRequest(MainActivity activity, int i, Activity src) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = i;
            this.sourceActivity = src;
        }

        @Override public void cancel() {
            // Không làm gì khi bị hủy
        }

        /**
         * Asks for read and write storage under REQUEST_SHARE_FRAME, the code the
         * pendingShareFrame case matches.
         */
        @Override public void requestPermission() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            ActivityCompat.requestPermissions(
                    act,
                    PermissionHelper.shareFramePermissions(),
                    REQUEST_SHARE_FRAME
            );
        }

        /**
         * Does nothing if the activity has been collected since the request was made.
         */
        @Override public void onPermissionGranted() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            // Khi đã cấp quyền đọc/ghi, gọi shareFrame
            act.shareFrame(requestCode, sourceActivity);
        }
    }

    /**
     * Read-only variant for openCameraCompat, tied to REQUEST_OPEN_CAMERA_COMPAT and
     * pendingOpenCameraCompat.
     */
    public static final class OpenCameraCompatRequest implements PermissionCallback {
        public final WeakReference<MainActivity> activityRef;
        public final int requestCode;
        public final Activity sourceActivity;

        public OpenCameraCompatRequest(MainActivity activity, int i, Activity src) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = i;
            this.sourceActivity = src;
        }

        @Override public void cancel() {
            // Không làm gì khi bị hủy
        }

        @Override public void requestPermission() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            ActivityCompat.requestPermissions(
                    act,
                    PermissionHelper.openCameraCompatPermissions(),
                    REQUEST_OPEN_CAMERA_COMPAT
            );
        }

        @Override public void onPermissionGranted() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            // Khi được cấp quyền, gọi openCameraCompat
            act.openCameraCompat(requestCode, sourceActivity);
        }
    }

    /**
     * Read-only variant for shareFrameCompat, tied to REQUEST_SHARE_FRAME_COMPAT and
     * pendingShareFrameCompat.
     */
    public static final class ShareFrameCompatRequest implements PermissionCallback {
        public final WeakReference<MainActivity> activityRef;
        public final int requestCode;
        public final Activity sourceActivity;

        public ShareFrameCompatRequest(MainActivity activity, int i, Activity src) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = i;
            this.sourceActivity = src;
        }

        @Override public void cancel() {
            // Không làm gì khi bị hủy
        }

        @Override public void requestPermission() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            ActivityCompat.requestPermissions(
                    act,
                    PermissionHelper.shareFrameCompatPermissions(),
                    REQUEST_SHARE_FRAME_COMPAT
            );
        }

        @Override public void onPermissionGranted() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            // Khi được cấp quyền, gọi shareFrameCompat
            act.shareFrameCompat(requestCode, sourceActivity);
        }
    }

    /**
     * Read and write variant for openCamera, tied to REQUEST_OPEN_CAMERA and pendingOpenCamera.
     */
    public static final class OpenCameraRequest implements PermissionCallback {
        public final WeakReference<MainActivity> activityRef;
        public final int requestCode;
        public final Activity sourceActivity;

        public OpenCameraRequest(MainActivity activity, int i, Activity src) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = i;
            this.sourceActivity = src;
        }

        @Override public void cancel() {
            // Không làm gì khi bị hủy
        }

        @Override public void requestPermission() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            ActivityCompat.requestPermissions(
                    act,
                    PermissionHelper.openCameraPermissions(),
                    REQUEST_OPEN_CAMERA
            );
        }

        /**
         * Forwards the stored caller code and source activity to openCamera, the same arguments
         * the direct path in requestOpenCamera uses.
         */
        @Override public void onPermissionGranted() {
            MainActivity act = activityRef.get();
            if (act == null) return;
            // Khi đã cấp quyền, gọi openCamera
            act.openCamera(requestCode, sourceActivity);
        }
    }
}
