/*
 * Drives each home-screen entry through Robolectric and checks the intent it starts for a result.
 * The flow is: tap, then the picker or camera, then the editor screen. Tests that use the picker
 * grant storage and call PhotoStore.register before Home.photo. Register empties the photo list,
 * so the first photo added afterwards gets id 1. Every started screen is read with Home.started,
 * which also asserts request code 404. TestKit.next then creates that screen, and the test checks
 * that it does not finish at once. The last test leaves storage ungranted so that taps take the
 * rationale path.
 */
package home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.activity.MainActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

import app.ads2.GalleryFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import host.PhotoStore;
import host.TestKit;

/** Each way from the home screen to an editor, on a photo from the picker or the camera. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest extends Home {
    /**
     * Screens are matched by class-name string. The table below stores these same constants, so
     * the reference tests entry[2] == EDITOR further down hold for editor rows.
     */
    private static final String EDITOR = "com.bramerel.ui.activity.FrameEditorActivity";
    private static final String BODY = "com.bramerel.ui.activity.VelneViaActivity";
    private static final String CUT = "com.bramerel.ui.activity.CutActivity";

    @Test
    public void eachPickEntryReachesItsScreenWithThePickedPhoto() throws Exception {
        // Storage is granted before the first tap, so a tap goes straight to the picker and not to
        // a permission request; compare the last test.
        MainActivity home = Home.launch();
        TestKit.grantStorage();
        // Register comes before Home.photo because it clears the list that Home.photo adds to; the
        // other order would drop the photo.
        PhotoStore.register();
        Uri photo = Home.photo("a.jpg");
        // label, in the "more" sheet, screen, the extra that names the tool (or "from" for the cut)
        Object[][] entries = {
                {R.string.home_photo, false, EDITOR, null}, {R.string.home_splash, true, EDITOR, "openSplash"},
                {R.string.home_motion, true, EDITOR, "openMotion"}, {R.string.home_beauty, false, BODY, null},
                {R.string.home_hair_color, true, BODY, "HairColor"}, {R.string.home_cut_background, true, CUT, "from"},
                {R.string.home_cut_share, true, CUT, null}};
        for (Object[] entry : entries) {
            // Sheet entries are reached through the "more" button. The assertion checks that the
            // panel is hidden again before the picker is answered.
            if ((Boolean) entry[1]) {
                Home.tapInSheet(home, (Integer) entry[0]);
                assertFalse(home.findViewById(R.id.rlt_home_bottom_panel).isShown());
            } else {
                Home.tap(home, (Integer) entry[0]);
            }
            // pick consumes the next for-result intent, so each pass reads only the intents its
            // own tap started.
            Home.pick(home, photo);
            Intent screen = Home.started(home);
            assertEquals(entry[2], screen.getComponent().getClassName());
            // The editor takes the picked Uri string under "selectedImagePath", and the body and
            // cut screens take it under "path". In all three cases the value is the content Uri,
            // not a file path.
            assertEquals(photo.toString(), screen.getStringExtra(entry[2] == EDITOR ? "selectedImagePath" : "path"));
            // 6 is the EXIF orientation written by Home.photo. The home screen reads it from the
            // picked file and passes it on.
            assertEquals(6, screen.getIntExtra("orientationImage", 0));
            if ("from".equals(entry[3])) {
                // For the background cut, "from" must be -3, the value this entry tags its screen
                // with.
                assertEquals(-3, screen.getIntExtra("from", 0));
            } else {
                // With a flag name this asserts that the flag is true. With null, both sides are
                // false, and the check rests on the "from" assertion that follows.
                assertEquals(entry[3] != null, entry[3] != null && screen.getBooleanExtra((String) entry[3], false));
                assertFalse(screen.hasExtra("from"));
            }
            if (entry[2] == EDITOR) {
                // The expected size comes from the same FileLocator.toPixels call, so the test
                // fixes no pixel count of its own.
                assertEquals(FileLocator.toPixels(home, 1, 1500f), screen.getIntExtra("MAX_SIZE", 0));
                // The default of true makes a missing fromFile extra fail; picked photos must
                // carry false.
                assertFalse(screen.getBooleanExtra("fromFile", true));
            }
            // The screen opens on it.
            assertFalse(TestKit.next(home).isFinishing());
        }
    }

    @Test
    public void theCamerasPhotoOpensTheEditor() throws Exception {
        MainActivity home = Home.launch();
        TestKit.grantStorage();
        // Tapping the camera entry with storage granted starts the capture intent directly; no
        // picker or PhotoStore is involved.
        Home.tap(home, R.string.home_camera);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes its photo where the Uri points and answers with no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri, so the test writes the shot through the app's content
        // resolver, as a camera app would.
        assertEquals("content", output.getScheme());
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            TestKit.quarters(120, 80).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null, so the home screen can find the photo only through the Uri it handed
        // out.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = Home.started(home);
        assertEquals(EDITOR, editor.getComponent().getClassName());
        // The editor gets a plain file path in the app's files dir, not the content Uri, and
        // fromFile is true to match.
        assertEquals(new File(home.getFilesDir(), "tmppic141218.jpg").getPath(), editor.getStringExtra("selectedImagePath"));
        assertTrue(editor.getBooleanExtra("fromFile", false));
        // -2 is the same frame type that edit-more leads to in SavedWorksTest.
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        assertFalse(TestKit.next(home).isFinishing());
    }

    @Test
    public void theCutEntriesCropFirstAndTheCollagePicksFromTheGallery() throws Exception {
        MainActivity home = Home.launch();
        TestKit.grantStorage();
        PhotoStore.register();
        // c.jpg gets id 1 and DATE_ADDED 2; d.jpg gets id 2 and DATE_ADDED 1. The collage step
        // relies on both photos.
        Uri photo = Home.photo("c.jpg");
        Home.photo("d.jpg");
        // Each row holds a label and the "from" value its cut screen must carry.
        int[][] entries = {{R.string.home_cut_photo, -4}, {R.string.home_cut, -5}};
        for (int[] entry : entries) {
            Home.tap(home, entry[0]);
            Home.pick(home, photo);
            // These entries open the crop screen first. It is created, made to crop, and its
            // result is returned to home; only then does home start the cut screen.
            UCropActivity crop = TestKit.next(home);
            crop.cropAndFinish();
            TestKit.returnResult(home, crop);
            Intent cut = Home.started(home);
            assertEquals(CUT, cut.getComponent().getClassName());
            assertEquals(entry[1], cut.getIntExtra("from", 0));
            // The crop output lands in the app's files dir under tmp191119. The check runs on each
            // pass.
            assertTrue(home.getFileStreamPath("tmp191119").isFile());
        }
        assertFalse(TestKit.next(home).isFinishing());

        Home.tap(home, R.string.home_collage);
        GalleryFragment gallery = (GalleryFragment) home.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
        assertTrue(gallery.isVisible());
        GridView grid = gallery.getView().findViewById(R.id.gallery_photos);
        // If c.jpg sits at position 0 and d.jpg at position 1, tapping position 1 and then
        // position 0 selects ids 2 and 1. That is the order asserted below.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 2);
        gallery.getView().findViewById(R.id.gallery_done).performClick();
        TestKit.settle();
        Intent collage = Home.started(home);
        assertEquals("com.bramerel.ui.activity.CollageArtActivity", collage.getComponent().getClassName());
        assertArrayEquals(new long[]{2, 1}, collage.getLongArrayExtra("photo_id_list"));
        // Both photos were written by Home.photo, so both carry orientation 6.
        assertArrayEquals(new int[]{6, 6}, collage.getIntArrayExtra("photo_orientation_list"));
        // The defaults are true, so a missing is_scrap_book or is_shape extra fails the check.
        assertFalse(collage.getBooleanExtra("is_scrap_book", true) || collage.getBooleanExtra("is_shape", true));
        assertFalse(gallery.isVisible());
        assertFalse(TestKit.next(home).isFinishing());

        // From the "more" sheet the gallery opens again, and back closes it.
        Home.tapInSheet(home, R.string.home_collage);
        // The same fragment instance becomes visible again; the gallery is shown again, not
        // rebuilt under a new tag.
        assertTrue(gallery.isVisible());
        home.onBackPressed();
        TestKit.settle();
        assertFalse(gallery.isVisible());
    }

    @Test
    public void withThePermissionDeniedTheRationaleShowsAndNothingOpens() throws Exception {
        // Storage is not granted here, so the first tap asks for READ_EXTERNAL_STORAGE.
        MainActivity home = Home.launch();
        Home.tap(home, R.string.home_photo);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The denial is delivered directly, as the system dialog would deliver it.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        // Once denied, Android asks the app to explain before it asks again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // After the rationale flag is set, each of these three entries shows the education dialog
        // instead of a second request. The negative button dismisses it.
        for (int label : new int[]{R.string.home_photo, R.string.home_camera, R.string.home_collage}) {
            Home.tap(home, label);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(home.getString(R.string.permission_education_message),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestKit.settle();
        }
        // Only the first, system request went out.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        // Apart from the permission request, no activity was started by any tap.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The collage gallery fragment was never added.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag"));
    }
}
