/*
 * Builds and shows an alert dialog with a message, a positive button and an optional negative
 * button; the two methods differ only in taking an Activity or a plain Context.
 */
package collage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import foto.arte.selfie.camera.filter.beauty.R;

public class DialogUtils {

    public static void showActivityDialog(Activity activity, String title, String message, String okStr, boolean cancelable, boolean isNegative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(cancelable);
        // The caller's listener handles the positive button, and AlertDialog dismisses itself
        // after either button is pressed.
        alertDialogBuilder.setPositiveButton(okStr, listener);

        if (isNegative) {
            // The negative button's listener does nothing, so tapping it only closes the dialog.
            alertDialogBuilder.setNegativeButton(R.string.negative_dialog_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }

        // show() creates and displays the dialog at once and returns nothing to the caller.
        alertDialogBuilder.show();
    }

    /**
     * The context must be able to host a dialog window, such as an activity.
     */
    public static void showContextDialog(Context context, String title, String message, String okStr, boolean cancelable, boolean isNegative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setPositiveButton(okStr, listener);

        if (isNegative) {
            alertDialogBuilder.setNegativeButton(R.string.negative_dialog_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }

        alertDialogBuilder.show();
    }
}
