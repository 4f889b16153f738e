package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.bramerel.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import foto.arte.selfie.camera.filter.beauty.R;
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
        View button = find(root, root.getContext().getString(label));
        assertNotNull(root.getContext().getString(label), button);
        button.performClick();
        TestKit.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    /** The device's photo store (MediaStore's images), holding the photos a test puts there. */
    public static class Photos extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        static void install() {
            files.clear();
            Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        }

        /** A photo of four coloured quarters, turned by EXIF (6: a quarter turn) as a camera stores it; its content Uri. */
        static Uri add(String name) throws Exception {
            File file = TestKit.write(TestKit.quarters(120, 80),
                    new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name), 6);
            files.add(file);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.size()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (int i = files.size(); i > 0; i--) {
                cursor.addRow(new Object[]{i, files.get(i - 1).getPath(), "DCIM"});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
