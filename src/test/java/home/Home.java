package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bramerel.ui.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import foto.arte.selfie.camera.filter.beauty.R;
import host.PhotoStore;
import host.TestKit;

/**
 * What the home tests share: the home screen as the launcher opens it, its buttons by their labels,
 * the device's photo store with photos made here, the picker's answer, and waiting in real time for
 * the stand-in server. The home tests extend it.
 */
public class Home {
    static MainActivity launch() throws Exception {
        TestKit.startApp();
        return TestKit.start(TestKit.launcherIntent());
    }

    /** Taps the button with this label, as a user does. */
    static void tap(Activity activity, int label) {
        tap(activity.getWindow().getDecorView(), label);
    }

    /** Opens the "more" sheet and taps the button with this label in it. */
    static void tapInSheet(MainActivity home, int label) {
        tap(home, R.string.home_more);
        tap(home.findViewById(R.id.rlt_home_bottom_panel), label);
    }

    private static void tap(View root, int label) {
        View button = TestKit.find(root, root.getContext().getString(label));
        assertNotNull(root.getContext().getString(label), button);
        button.performClick();
        TestKit.settle();
    }

    /** The system picker, started for the home screen, hands the photo back. */
    static void pick(MainActivity home, Uri photo) {
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        TestKit.settle();
    }

    /** The screen the home screen started last, for a result with the editors' request code. */
    static Intent started(MainActivity home) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(404, started.requestCode);
        return started.intent;
    }

    /** A photo of four coloured quarters, turned by EXIF (6: a quarter turn) as a camera stores it, in the device's photo store; its content Uri. */
    static Uri photo(String name) throws Exception {
        return PhotoStore.add(TestKit.write(TestKit.quarters(120, 80),
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name), 6));
    }
}
