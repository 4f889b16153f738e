package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.activity.GalleryActivity;
import com.bramerel.ui.activity.SaveAndShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import foto.arte.selfie.camera.filter.beauty.R;
import media.ImageUtils;

import static org.robolectric.Shadows.shadowOf;

/** The saved-works collection and the save-and-share screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedWorksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void putPicturesUnderExternalStorage() {
        // On a device the public Pictures folder lies in external storage, which the FileProvider
        // shares; Robolectric keeps the two apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /** Saves a picture where the editor saves its work, as old as the given time. */
    private String savePicture(String name, long time) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Uri uri = ImageUtils.saveBitmap(context, bitmap, name, "/" + context.getString(R.string.directory), false);
        File file = new File(uri.getPath());
        assertTrue(file.setLastModified(time));
        return file.getAbsolutePath();
    }

    private GalleryActivity openCollection() {
        // MainActivity.openCollection starts it with a plain intent.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, new Intent(context, GalleryActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void collectionShowsTheSavedPicturesNewestFirstAndATapOpensSaveAndShare() {
        String older = savePicture("1000.jpg", 1_000_000L);
        savePicture("2000.jpg", 2_000_000L);
        GalleryActivity activity = openCollection();

        RecyclerView grid = activity.findViewById(R.id.rcv_collection);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imv_album_nodata).getVisibility());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(older, started.getStringExtra("KEY_CHOOSE"));
        assertEquals(1, started.getIntExtra("fromAct", 0));
    }

    @Test
    public void collectionWithoutSavedPicturesShowsItsEmptyView() {
        GalleryActivity activity = openCollection();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imv_album_nodata).getVisibility());
    }

    private SaveAndShareActivity openSaveAndShare(String keyChoose, Integer fromAct) {
        Intent intent = new Intent(context, SaveAndShareActivity.class);
        intent.putExtra("KEY_CHOOSE", keyChoose);
        if (fromAct != null) {
            intent.putExtra("fromAct", fromAct);
        }
        return Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
    }

    @Test
    public void pictureFromTheCollectionIsShownSharedAndDeleted() {
        String path = savePicture("3000.jpg", 3_000_000L);
        SaveAndShareActivity activity = openSaveAndShare(path, 1);

        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imv_save_share_photo)).getDrawable();
        assertEquals(60, shown.getBitmap().getWidth());

        activity.findViewById(R.id.btn_save_share_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)), stream);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save_share_delete).getVisibility());
        activity.findViewById(R.id.btn_save_share_delete).performClick();
        assertFalse(new File(path).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editMoreReturnsToTheHomeScreenWithThePicture() {
        // The body editor passes its saved file as a Uri string and no fromAct.
        String uri = Uri.fromFile(new File(savePicture("4000.png", 4_000_000L))).toString();
        SaveAndShareActivity activity = openSaveAndShare(uri, null);
        assertNotNull(((ImageView) activity.findViewById(R.id.imv_save_share_photo)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save_share_delete).getVisibility());

        activity.findViewById(R.id.btn_save_share_edit_more).performClick();
        Intent home = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals("com.bramerel.ui.activity.MainActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("editMore", false));
        assertEquals(uri, home.getStringExtra("imagePath"));
        assertTrue(activity.isFinishing());
    }
}
