package common;

import android.app.Activity;

/** What an editor does on its way out without saving. */
public class Navigator {

    /** The screen that started the editor learns that nothing was saved. */
    public static void onEditorClosed(Activity activity) {
        activity.setResult(Activity.RESULT_CANCELED);
    }
}
