/*
 * Exposes a static launch method whose body does nothing with the activity or the target.
 */
package collage.ui;

import android.app.Activity;

public class IntentLauncher {
    public static void launchTarget(Activity activity, String target) {
    }
}
