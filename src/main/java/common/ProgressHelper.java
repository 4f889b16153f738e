/*
 * Switches the progress view through one private setter: show makes it VISIBLE, and hide makes it
 * GONE so it takes no layout space.
 */
package common;

import android.app.Activity;
import android.view.View;

import foto.arte.selfie.camera.filter.beauty.R;

/** Shows or hides the screen's progress bar (R.id.progress of the base layouts). */
public class ProgressHelper {
    public static void showProgress(Activity activity) {
        setVisible(activity, View.VISIBLE);
    }

    public static void hideProgress(Activity activity) {
        setVisible(activity, View.GONE);
    }

    private static void setVisible(Activity activity, int visibility) {
        View progress = activity.findViewById(R.id.progress);
        // Layouts without an R.id.progress view are skipped silently.
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }
}
