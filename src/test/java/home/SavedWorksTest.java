/*
 * Covers saved works: pictures written with ImageUtils into the album folder, listed by
 * GalleryActivity, shown and shared by SaveAndShareActivity, and picked in the ListPhotoActivity
 * chooser. The @Before method starts the app. savePicture then writes files with set modification
 * times, so list order is known. Each screen is created from the intent its predecessor started,
 * using TestKit.next. Native graphics mode decodes the saved bitmaps, so their widths can be
 * asserted.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bramerel.ui.activity.GalleryActivity;
import com.bramerel.ui.activity.ListPhotoActivity;
import com.bramerel.ui.activity.MainActivity;
import com.bramerel.ui.activity.SaveAndShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;
import media.ImageUtils;

/** The saved works from the home screen, the save-and-share screen and the photo chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedWorksTest extends Home {
    /**
     * This is the application context, shared by savePicture, the share check and openChooser.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws Exception {
        TestKit.startApp();
    }

    /** Saves a picture where the editor saves its work, as old as the given time. */
    private String savePicture(String name, long time) {
        // The picture is 60 pixels wide; the shown screen's decoded drawable is checked against
        // that width.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // saveBitmap and getAlbumFolder get the same dir string, so the File built below names the
        // file just written.
        String dir = "/" + context.getString(R.string.directory);
        ImageUtils.saveBitmap(context, bitmap, name, dir, false);
        File file = new File(ImageUtils.getAlbumFolder(dir), name);
        // The modification time sets list order, so the test fails if the time cannot be set.
        assertTrue(file.setLastModified(time));
        return file.getAbsolutePath();
    }

    private GalleryActivity openMyWorks() throws Exception {
        MainActivity home = TestKit.start(TestKit.launcherIntent());
        Home.tap(home, R.string.home_collection);
        return TestKit.next(home);
    }

    @Test
    public void myWorksListsTheSavedPicturesAndOneIsShownSharedAndDeleted() throws Exception {
        // older gets 1,000,000 ms and the other picture 2,000,000 ms. With the newest first, older
        // is at position 1.
        String older = savePicture("1000.jpg", 1_000_000L);
        savePicture("2000.jpg", 2_000_000L);
        GalleryActivity works = openMyWorks();
        RecyclerView grid = works.findViewById(R.id.rcv_collection);
        assertEquals(2, grid.getAdapter().getItemCount());
        // With pictures present, the empty view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, works.findViewById(R.id.imv_album_nodata).getVisibility());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        SaveAndShareActivity shown = TestKit.next(works);
        // Tapping position 1 opens the older file, passed by absolute path under KEY_CHOOSE.
        assertEquals(older, shown.getIntent().getStringExtra("KEY_CHOOSE"));
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) shown.findViewById(R.id.imv_save_share_photo)).getDrawable();
        assertEquals(60, picture.getBitmap().getWidth());

        shown.findViewById(R.id.btn_save_share_share).performClick();
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the FileProvider Uri for the file under the package name plus
        // ".fileprovider", not a file Uri.
        assertEquals(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(older)),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        shown.findViewById(R.id.btn_save_share_delete).performClick();
        // Delete removes the file on disk and closes the screen.
        assertFalse(new File(older).exists());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void myWorksWithoutSavedPicturesShowsItsEmptyView() throws Exception {
        GalleryActivity works = openMyWorks();
        assertEquals(0, ((RecyclerView) works.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());
        // With no saved pictures the grid is empty and the empty view shows.
        assertEquals(View.VISIBLE, works.findViewById(R.id.imv_album_nodata).getVisibility());
    }

    @Test
    public void editMoreTakesThePictureBackToTheHomeScreenWhichOpensTheEditor() throws Exception {
        // Home is started first so that it exists to receive the edit-more intent later.
        MainActivity home = TestKit.start(TestKit.launcherIntent());
        // The body editor passes its saved file as a Uri string and no fromAct.
        String uri = Uri.fromFile(new File(savePicture("4000.png", 4_000_000L))).toString();
        SaveAndShareActivity shown = TestKit.start(new Intent(context, SaveAndShareActivity.class).putExtra("KEY_CHOOSE", uri));
        // When started with a Uri string this way, the delete button is hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.btn_save_share_delete).getVisibility());

        shown.findViewById(R.id.btn_save_share_edit_more).performClick();
        Intent back = shadowOf(shown).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(shown.isFinishing());
        // The home screen is single-task: Android hands it the intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, back);
        // On the new intent, home starts the editor for a result, so Home.started reads it.
        Intent editor = Home.started(home);
        assertEquals("com.bramerel.ui.activity.FrameEditorActivity", editor.getComponent().getClassName());
        assertEquals(uri, editor.getStringExtra("selectedImagePath"));
        // Edit-more uses the same frame type, -2, as the camera entry.
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        assertFalse(TestKit.next(home).isFinishing());
    }

    /** The chooser as MainActivity.handlePickedImage starts it, in the given mode. */
    private ListPhotoActivity openChooser(int mode, String picked) {
        Bundle b = new Bundle();
        b.putString("IMAGE_PATH", picked);
        b.putInt("KEY_CHOOSE", mode);
        // Every chooser here is opened with a maximum count of 4.
        b.putInt("KEY_MAX_COUNT", 4);
        return TestKit.start(new Intent(context, ListPhotoActivity.class).putExtras(b));
    }

    @Test
    public void photoChooserListsThePhotosAndATapOpensTheScreenOfItsMode() throws Exception {
        savePicture("1000.jpg", 1_000_000L);
        String newest = savePicture("2000.jpg", 2_000_000L);
        // Mode 1 with a picked path leads to the frame editor on that path, not on the tapped
        // photo.
        ListPhotoActivity chooser = openChooser(1, "/picked.jpg");
        RecyclerView list = chooser.findViewById(R.id.rcv_data);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_item).performClick();
        Intent editor = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.bramerel.ui.activity.FrameEditorActivity", editor.getComponent().getClassName());
        assertEquals("/picked.jpg", editor.getStringExtra("selectedImagePath"));
        assertEquals(1, editor.getIntExtra("selectedFrameRes", -1));

        // Mode 3 has no picked path and shows the gallery title.
        chooser = openChooser(3, null);
        assertEquals(context.getString(R.string.gallery), ((TextView) chooser.findViewById(R.id.tv_title)).getText().toString());
        ((RecyclerView) chooser.findViewById(R.id.rcv_data)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.layout_item).performClick();
        // A tap in mode 3 finishes the chooser and opens the shown screen.
        assertTrue(chooser.isFinishing());
        SaveAndShareActivity shown = TestKit.next(chooser);
        // Position 0 holds the newest file, which confirms the newest-first order.
        assertEquals(newest, shown.getIntent().getStringExtra("KEY_CHOOSE"));
    }
}
